package com.dalverex.Jp.utils;

/**
 * Only the type of an unused field in LoginDialog.
 */
public class CountdownView {
}
