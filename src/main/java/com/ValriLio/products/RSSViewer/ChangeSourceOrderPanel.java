/*
 * Lets the user reorder or delete entries of a source list held in a SourceListModel, which also
 * serves as the JList's model. Selecting an entry enables Up, Down and Delete according to its
 * position. Each button acts on the selected index through the model, and the move buttons then
 * reselect the moved entry so the selection follows it and the buttons are re-evaluated. Callers
 * load a Vector with setSourceList, read the result back with getSourceList, and check or reset
 * the order-changed flag. All of these delegate to the model, so the panel keeps no list state of
 * its own.
 */
package com.ValriLio.products.RSSViewer;

/**
 * The panel for changing the order of sources.
 */

public class ChangeSourceOrderPanel extends javax.swing.JPanel {
  
  /** Creates new form ChangeSourceOrderPanel */
  public ChangeSourceOrderPanel() {
    // _sourceModel is created by its field initializer before this body runs, so it already exists
    // when initComponents hands it to the JList.
    initComponents();
  }
  
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {//GEN-BEGIN:initComponents
    jScrollPane1 = new javax.swing.JScrollPane();
    _sourceList = new javax.swing.JList();
    jPanel1 = new javax.swing.JPanel();
    _shiftUpButton = new javax.swing.JButton();
    _shiftDownButton = new javax.swing.JButton();
    _deleteEntryButton = new javax.swing.JButton();

    setLayout(new java.awt.BorderLayout());

    // The list reads its entries from the same model that the buttons and the public accessors
    // change.
    _sourceList.setModel(_sourceModel);

    // Single selection means getSelectedIndex names the one entry that every button acts on.
    _sourceList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    _sourceList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
      public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
        _sourceListValueChanged(evt);
      }
    });

    jScrollPane1.setViewportView(_sourceList);

    add(jScrollPane1, java.awt.BorderLayout.CENTER);

    jPanel1.setLayout(new javax.swing.BoxLayout(jPanel1, javax.swing.BoxLayout.Y_AXIS));

    _shiftUpButton.setText("Up");
    _shiftUpButton.setToolTipText("Move selected entry up");
    _shiftUpButton.setMaximumSize(new java.awt.Dimension(70, 26));
    _shiftUpButton.setMinimumSize(new java.awt.Dimension(66, 26));
    _shiftUpButton.setPreferredSize(new java.awt.Dimension(66, 26));
    // All three buttons start disabled because nothing is selected yet; _sourceListValueChanged
    // enables them once a selection exists.
    _shiftUpButton.setEnabled(false);
    _shiftUpButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _shiftUpButtonActionPerformed(evt);
      }
    });

    jPanel1.add(_shiftUpButton);

    _shiftDownButton.setText("Down");
    _shiftDownButton.setToolTipText("Move selected entry down");
    _shiftDownButton.setMaximumSize(new java.awt.Dimension(70, 26));
    _shiftDownButton.setEnabled(false);
    _shiftDownButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _shiftDownButtonActionPerformed(evt);
      }
    });

    jPanel1.add(_shiftDownButton);

    _deleteEntryButton.setText("Delete");
    _deleteEntryButton.setMaximumSize(new java.awt.Dimension(70, 26));
    _deleteEntryButton.setMinimumSize(new java.awt.Dimension(66, 26));
    _deleteEntryButton.setEnabled(false);
    _deleteEntryButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _deleteEntryButtonActionPerformed(evt);
      }
    });

    jPanel1.add(_deleteEntryButton);

    add(jPanel1, java.awt.BorderLayout.EAST);

  }//GEN-END:initComponents

  private void _deleteEntryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__deleteEntryButtonActionPerformed
    // Delete is enabled only while selIndex >= 0, so a click from the button always passes a real
    // index.
    int selIndex = _sourceList.getSelectedIndex();
    _sourceModel.removeEntry(selIndex);
  }//GEN-LAST:event__deleteEntryButtonActionPerformed

  private void _shiftDownButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__shiftDownButtonActionPerformed
    int selIndex = _sourceList.getSelectedIndex();
    // Example: with entry 2 of 5 selected, it is swapped with entry 3. Down is enabled only when
    // selIndex < size - 1, so swapIndex stays inside the list.
    int swapIndex = selIndex + 1;
    _sourceModel.swapEntries(selIndex, swapIndex);
    // Moving the selection fires the selection listener, which recomputes the buttons; moving onto
    // the last index, for instance, disables Down.
    _sourceList.setSelectedIndex(swapIndex);
  }//GEN-LAST:event__shiftDownButtonActionPerformed

  private void _shiftUpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__shiftUpButtonActionPerformed
    int selIndex = _sourceList.getSelectedIndex();
    // Up is enabled only when selIndex > 0, so swapIndex is at least 0; selecting entry 1 swaps it
    // with entry 0.
    int swapIndex = selIndex - 1;
    _sourceModel.swapEntries(selIndex, swapIndex);
    _sourceList.setSelectedIndex(swapIndex);
  }//GEN-LAST:event__shiftUpButtonActionPerformed

  private void _sourceListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event__sourceListValueChanged
    // getSelectedIndex returns -1 when nothing is selected, which disables all three buttons
    // below.
    int selIndex = _sourceList.getSelectedIndex();
    _shiftUpButton.setEnabled(selIndex > 0);
    // Example with 4 entries: at index 0, Up is off and Down is on; at index 3, Up is on and Down
    // is off; at -1, both are off.
    _shiftDownButton.setEnabled(selIndex >= 0 && selIndex < (_sourceModel.getSize()-1));
    // Delete is enabled while an entry is selected; deleting it clears the selection.
    _deleteEntryButton.setEnabled(selIndex >= 0);
  }//GEN-LAST:event__sourceListValueChanged

  /**
   * Return the source list.
   */
  public java.util.Vector getSourceList() {
    // Returns whatever the model now holds, so it reflects the swaps and deletions made in this
    // panel.
    return _sourceModel.getSourceList();
  }

  /**
   * Set the new source list.
   * @param sourceList the new source list.
   */
  public void setSourceList(java.util.Vector sourceList) {
    _sourceModel.setSourceList(sourceList);
  }

  /**
   * Has there been a change in the order?
   */
  public boolean isOrderChanged() {
    // The flag lives in the model; setOrderChanged lets a caller set or clear it directly.
    return _sourceModel.isOrderChanged();
  }

  /**
   * Set the 'order changed' flag.
   */
  public void setOrderChanged(boolean orderChanged) {
    _sourceModel.setOrderChanged(orderChanged);
  }

  private javax.swing.JButton _deleteEntryButton;
  private javax.swing.JButton _shiftDownButton;
  private javax.swing.JButton _shiftUpButton;
  private javax.swing.JList _sourceList;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JScrollPane jScrollPane1;
  // End of variables declaration//GEN-END:variables

  /////////////////// END GUI CODE //////////////////
  
  private SourceListModel _sourceModel = new SourceListModel();
}
