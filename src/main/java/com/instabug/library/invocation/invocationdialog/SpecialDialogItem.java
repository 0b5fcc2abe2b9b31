package com.instabug.library.invocation.invocationdialog;

/**
 * The dialog item of an option with order -1.
 */
public class SpecialDialogItem extends InstabugDialogItem {
}
