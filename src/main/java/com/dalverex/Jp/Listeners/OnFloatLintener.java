/*
 * Two no-argument commands that hide or show the floating window.
 */
package com.dalverex.Jp.Listeners;

public interface OnFloatLintener {

    void hideFt();

    void showFt();
}
