package com.ValriLio.utils.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards panel property changes to the dialog so the panel's enabled state reaches its labels
 * and fields.
 */
class ProxyPropertiesDialog$6 implements PropertyChangeListener {

	ProxyPropertiesDialog$6(ProxyPropertiesDialog proxypropertiesdialog) {
        super();
        dialog = proxypropertiesdialog;
    }

    public void propertyChange(PropertyChangeEvent e) {
        dialog._propertyPanelPropertyChange(e);
    }

	private final ProxyPropertiesDialog dialog;

}
