package com.ValriLio.utils.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards check box changes to the dialog, which enables the proxy fields only when the box is
 * selected.
 */
class ProxyPropertiesDialog$7 implements ItemListener {

	ProxyPropertiesDialog$7(ProxyPropertiesDialog proxypropertiesdialog) {
        super();
        dialog = proxypropertiesdialog;
    }

    public void itemStateChanged(ItemEvent e) {
        dialog._useBoxItemStateChanged(e);
    }

	private final ProxyPropertiesDialog dialog;

}
