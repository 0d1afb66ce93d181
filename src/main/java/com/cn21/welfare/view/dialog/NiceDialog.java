/*
 * Concrete BaseNiceDialog, built with create() before chaining its setters.
 */
package com.cn21.welfare.view.dialog;

public class NiceDialog extends BaseNiceDialog {

    public static NiceDialog create() {
        return new NiceDialog();
    }
}
