/*
 * Options panel for binding MIDI commands to incoming MIDI messages, which are kept as rows in a
 * MidiCommandTableModel. The user picks a command in the combo and presses Listen;
 * captureMidiCommand then attaches a MidiCommandReceiver to each device selected in the caller's
 * device list. The first short message received fills the four message labels on the event thread
 * and releases every receiver. Add stores the combo item with those label values as a row, Remove
 * deletes the selected row, and both call controller.changed(). Table and combo selections mirror
 * each other, eventsEnabled breaks the loop between them, and getMidiActionPairs reads the rows
 * back.
 */
package org.valnefen.chordmaestroapi.option;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.valnefen.chordmaestroapi.MidiDeviceWrapper;
import org.valnefen.chordmaestroapi.option.MidiCommandTableModel.TableRowData;
import org.valnefen.chordmaestroapi.services.MidiCommandProvider.MidiCommandDescriptor;

public class MidiCommandMappingPanel extends javax.swing.JPanel {
    /**
     * Client property key on lblNote that holds the raw note number string, since the label text
     * may show the form produced by MidiCommandTableModel.toNoteValue; Add reads the stored value
     * from here.
     */
    private static final String NOTE_VALUE_PROPERTY = "NoteValue";

    /**
     * One stored mapping as returned by getMidiActionPairs: a command ID and its message strings
     * in channel, command, note, velocity order. The array is kept as given, not copied.
     */
    public class MidiActionPair {
        private final String actionID;
        private final String[] midiMessage;

        public MidiActionPair(String actionID, String[] midiMessage) {
            this.actionID = actionID;
            this.midiMessage = midiMessage;
        }

        /**
         * @return the actionID
         */
        public String getActionID() {
            return actionID;
        }

        /**
         * @return the midiMessage
         */
        public String[] getMidiMessage() {
            return midiMessage;
        }
    }

    /**
     * Forwards one device's MIDI messages to the panel while listening. Creating it opens the
     * device if needed and takes a transmitter from it; close detaches and closes only that
     * transmitter and leaves the device open.
     */
    private class MidiCommandReceiver implements Receiver {
        private final Transmitter trans;
        private final MidiDeviceWrapper wrapper;
        private final ActionListener selectListener;

        public MidiCommandReceiver(MidiDeviceWrapper wrapper, ActionListener selectListener) throws MidiUnavailableException {
            this.wrapper = wrapper;
            this.selectListener = selectListener;

            if (!wrapper.getDevice().isOpen()) {
                wrapper.getDevice().open();
            }
            // A MidiUnavailableException from open or getTransmitter propagates to
            // captureMidiCommand, which logs it.
            trans = wrapper.getDevice().getTransmitter();
            trans.setReceiver(this);
        }

        @Override
        public void send(MidiMessage message, long timeStamp) {
            // Runs on the MIDI device's thread, not Swing's. Only ShortMessage values such as note
            // on are used; other message types such as SysEx are ignored and listening goes on.
            if (message instanceof ShortMessage) {
                final ShortMessage msg = (ShortMessage) message;

                // Label and button changes are posted to the event dispatch thread. Example: a
                // note on for note 60 at velocity 100 on the first channel arrives as channel 0,
                // command 144, data1 60 and data2 100, and those four numbers become the label
                // texts.
                EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        updateMidiMessageFields(Integer.toString(msg.getChannel()), Integer.toString(msg.getCommand()),
                                Integer.toString(msg.getData1()), Integer.toString(msg.getData2()));
                        // Unselecting first matters: selectListener closes receivers only once the
                        // button is unselected, and setSelected does not fire the button's action
                        // listeners by itself.
                        btnListen.setSelected(false);
                        // closes the receivers of every listened device
                        selectListener.actionPerformed(null);
                    }

                });
            }
        }

        @Override
        public void close() {
            // Detaches first so this receiver gets no further messages from the transmitter.
            trans.setReceiver(null);
            trans.close();
        }

    }

    /**
     * Caller-owned device list; its selected devices are the ones listened to, and an empty
     * selection keeps Listen disabled.
     */
    private final JList<MidiDeviceWrapper> controlSourceList;
    /**
     * Notified through changed() after every add and remove made with the buttons.
     */
    private final MidiConfigurationOptionsPanelController controller;
    /**
     * Cleared only while handleRowSelected sets the combo, so that the combo's action event does
     * not feed selectComboItemInList back into the table selection.
     */
    private boolean eventsEnabled = true;

    /**
     * Creates new form MidiCommandMappingPanel
     */
    public MidiCommandMappingPanel(JList<MidiDeviceWrapper> controlSourceList, final MidiConfigurationOptionsPanelController controller) {
        initComponents();
        this.controlSourceList = controlSourceList;
        this.controller = controller;

        // Row selection fills the combo and the labels; adjusting events are skipped so only the
        // final selection is handled.
        tblCommandMappings.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    handleRowSelected();
                }
            }
        });

        // Refreshes the buttons when the channel label text changes. It fires only on a real
        // change, because a property change with equal old and new values is dropped, and it runs
        // before the other three labels have been updated.
        lblChannel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("text")) {
                    updateButtonState();
                }
            }

        });

        // Runs alongside the generated cboMidiCommandsActionPerformed listener and is not gated by
        // eventsEnabled.
        cboMidiCommands.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateButtonState();
            }
        });

        controlSourceList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    updateButtonState();
                }
            }
        });


    }

    /**
     * Empties the combo, the table and the message labels; addMidiAction and addActionMapping can
     * then fill them again.
     */
    public void reset() {
        cboMidiCommands.removeAllItems();
        ((MidiCommandTableModel) tblCommandMappings.getModel()).clear();
        clearMidiMessageFields();
        updateButtonState();
    }

    /**
     * The note is shown converted by toNoteValue only when it is all digits, while the client
     * property always keeps the raw string. Example: "60" is shown converted but stored as "60",
     * and "   " is shown and stored unchanged.
     */
    private void updateMidiMessageFields(String channel, String msgType, String note, String velocity) {
        String noteValue = note.matches("^\\d+$") ? MidiCommandTableModel.toNoteValue(note) : note;

        lblChannel.setText(channel);
        lblMsgType.setText(msgType);
        lblNote.setText(noteValue);
        lblNote.putClientProperty(NOTE_VALUE_PROPERTY, note);
        lblVelocity.setText(velocity);
    }

    private boolean isValidMidiMessage() {
        // The message counts as empty when the four texts joined are only whitespace. Example:
        // four cleared labels give twelve spaces, so this returns false and Add stays disabled;
        // one digit in any label makes it true.
        return !(lblChannel.getText() + lblMsgType.getText() + lblNote.getText() + lblVelocity.getText()).matches("^\\s*$");
    }

    private void clearMidiMessageFields() {
        // Blanks the fields with spaces, which isValidMidiMessage treats the same as empty text.
        updateMidiMessageFields("   ", "   ", "   ", "   ");
    }

    public void addMidiAction(MidiCommandDescriptor actionDescriptor) {
        // Each call adds one combo item; there is no duplicate check here.
        cboMidiCommands.addItem(actionDescriptor);
    }

    /**
     * Adds a row without calling controller.changed(), unlike the Add button.
     */
    public void addActionMapping(MidiCommandDescriptor actionDesc, String[] midiMessage) {
        ((MidiCommandTableModel) tblCommandMappings.getModel()).addCommandMapping(actionDesc, midiMessage);
    }

    /**
     * Builds a new list with one pair per table row, in row order, from each row's command ID and
     * message array; an empty table gives an empty list.
     */
    public Collection<MidiActionPair> getMidiActionPairs() {
        ArrayList<MidiActionPair> retVal = new ArrayList<MidiActionPair>();
        MidiCommandTableModel tableModel = (MidiCommandTableModel) tblCommandMappings.getModel();

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            TableRowData rowData = tableModel.getTableRowData(i);
            retVal.add(new MidiActionPair(rowData.getCommandID(), rowData.getMidiMessage()));
        }
        return retVal;
    }

    /**
     * With a selected row it shows that row's command and message, otherwise it blanks the fields.
     * The row's message array must hold at least four entries: channel, command, note and
     * velocity.
     */
    public void handleRowSelected() {
        if (tblCommandMappings.getSelectedRow() >= 0) {
            MidiCommandTableModel tableModel = (MidiCommandTableModel) tblCommandMappings.getModel();
            TableRowData rowData = tableModel.getTableRowData(tblCommandMappings.getSelectedRow());
            // don't handle combo selection for this change
            eventsEnabled = false;
            cboMidiCommands.setSelectedItem(rowData.getCommandDesc());
            // Restored at once so later user choices in the combo again select the matching table
            // row.
            eventsEnabled = true;
            // Index 2 holds the raw note number, so the label shows the converted form and the
            // property keeps the raw value.
            updateMidiMessageFields(rowData.getMidiMessage()[0], rowData.getMidiMessage()[1],
                    rowData.getMidiMessage()[2], rowData.getMidiMessage()[3]);
        } else {
            clearMidiMessageFields();
        }
        updateButtonState();
    }

    /**
     * Remove needs a selected row, Listen needs a chosen command plus at least one selected
     * device, and Add needs a chosen command plus a non-blank message.
     */
    private void updateButtonState() {
        // remove from List button state
        btnRemoveSelectedMapping.setEnabled(tblCommandMappings.getSelectedRow() >= 0);
        // listen button state
        btnListen.setEnabled(cboMidiCommands.getSelectedIndex() >= 0 && !controlSourceList.isSelectionEmpty());
        // add to List button state
        btnAddCommandMapping.setEnabled(cboMidiCommands.getSelectedIndex() >= 0 && isValidMidiMessage());
    }

    /**
     * Runs on every Listen click. Only if that click left the button selected and a device is
     * chosen does listening start; otherwise, including when the user turns Listen off, the button
     * is forced unselected.
     */
    private void captureMidiCommand() {
        if (btnListen.isSelected() && !controlSourceList.isSelectionEmpty()) {
            try {                
                // Final so the listener below can close every receiver created in this round.
                final ArrayList<MidiCommandReceiver> receivers = new ArrayList<MidiCommandReceiver>();
                // Runs both when the user releases Listen and when a receiver calls it after a
                // message. Once Listen is unselected it closes this round's receivers and removes
                // itself, so each round starts with a fresh listener.
                ActionListener selectListener = new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (!btnListen.isSelected()) {                            
                            for (MidiCommandReceiver receiver : receivers) {
                                receiver.close();
                            }
                            btnListen.removeActionListener(this);
                        }
                    }
                };
                // Added before the receivers are made, so receivers opened before a failing device
                // are still closed when Listen is released.
                btnListen.addActionListener(selectListener);

                // One receiver per selected device; the first short message from any of them ends
                // the round.
                for (int selIndex : controlSourceList.getSelectedIndices()) {
                    MidiDeviceWrapper wrapper = controlSourceList.getModel().getElementAt(selIndex);
                    receivers.add(new MidiCommandReceiver(wrapper, selectListener));
                }

            } catch (MidiUnavailableException e) {
                // The failing device and any selected after it are not listened to, and Listen
                // stays selected.
                Logger.getLogger(getClass()).error(e);
            }
        } else {
            btnListen.setSelected(false);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblChannel = new javax.swing.JLabel();
        lblMsgType = new javax.swing.JLabel();
        lblNote = new javax.swing.JLabel();
        lblVelocity = new javax.swing.JLabel();
        btnListen = new javax.swing.JToggleButton();
        cboMidiCommands = new javax.swing.JComboBox<MidiCommandDescriptor>();
        jScrollPane1 = new javax.swing.JScrollPane();
        tblCommandMappings = new javax.swing.JTable();
        btnAddCommandMapping = new javax.swing.JButton();
        btnRemoveSelectedMapping = new javax.swing.JButton();

        lblChannel.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        lblChannel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblChannel.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.lblChannel.text")); // NOI18N
        lblChannel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        lblMsgType.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        lblMsgType.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblMsgType.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.lblMsgType.text")); // NOI18N
        lblMsgType.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        lblNote.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        lblNote.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblNote.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.lblNote.text")); // NOI18N
        lblNote.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        lblVelocity.setFont(new java.awt.Font("Tahoma", 0, 16)); // NOI18N
        lblVelocity.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblVelocity.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.lblVelocity.text")); // NOI18N
        lblVelocity.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        btnListen.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.btnListen.text")); // NOI18N
        btnListen.setToolTipText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.btnListen.toolTipText")); // NOI18N
        btnListen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnListenActionPerformed(evt);
            }
        });

        cboMidiCommands.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cboMidiCommandsActionPerformed(evt);
            }
        });

        // The other methods cast getModel() to MidiCommandTableModel, so this model type must be
        // kept.
        tblCommandMappings.setModel(new MidiCommandTableModel());
        tblCommandMappings.getTableHeader().setReorderingAllowed(false);
        jScrollPane1.setViewportView(tblCommandMappings);
        tblCommandMappings.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Header titles are set only when the model already reports columns; four are named.
        if (tblCommandMappings.getColumnModel().getColumnCount() > 0) {
            tblCommandMappings.getColumnModel().getColumn(0).setHeaderValue(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.tblCommandMappings.columnModel.title0")); // NOI18N
            tblCommandMappings.getColumnModel().getColumn(1).setHeaderValue(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.tblCommandMappings.columnModel.title1")); // NOI18N
            tblCommandMappings.getColumnModel().getColumn(2).setHeaderValue(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.tblCommandMappings.columnModel.title2")); // NOI18N
            tblCommandMappings.getColumnModel().getColumn(3).setHeaderValue(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.tblCommandMappings.columnModel.title3")); // NOI18N
        }

        btnAddCommandMapping.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/chordmaestroapi/icons/add.png"))); // NOI18N
        btnAddCommandMapping.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.btnAddCommandMapping.text")); // NOI18N
        btnAddCommandMapping.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddCommandMappingActionPerformed(evt);
            }
        });

        btnRemoveSelectedMapping.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/valnefen/chordmaestroapi/icons/remove.png"))); // NOI18N
        btnRemoveSelectedMapping.setText(org.openide.util.NbBundle.getMessage(MidiCommandMappingPanel.class, "MidiCommandMappingPanel.btnRemoveSelectedMapping.text")); // NOI18N
        btnRemoveSelectedMapping.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveSelectedMappingActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the table fills the width; above it sit Add, Remove, the stretching combo,
        // four 40-pixel message labels and Listen.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 670, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(btnAddCommandMapping)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnRemoveSelectedMapping)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cboMidiCommands, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblChannel, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblMsgType, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblNote, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblVelocity, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(btnListen))
        );
        // Vertically the control row is center-aligned and the table below takes the remaining
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(lblChannel)
                    .addComponent(btnListen)
                    .addComponent(btnAddCommandMapping)
                    .addComponent(cboMidiCommands, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblVelocity)
                    .addComponent(lblNote)
                    .addComponent(lblMsgType)
                    .addComponent(btnRemoveSelectedMapping))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void btnAddCommandMappingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddCommandMappingActionPerformed
        // Needs a chosen command. The row is built from the labels, with the raw note taken from
        // NOTE_VALUE_PROPERTY, which updateMidiMessageFields must already have set.
        if (cboMidiCommands.getSelectedIndex() >= 0) {
            MidiCommandDescriptor desc = (MidiCommandDescriptor) cboMidiCommands.getSelectedItem();
            String[] midiMessage = new String[]{lblChannel.getText(), lblMsgType.getText(),
                lblNote.getClientProperty(NOTE_VALUE_PROPERTY).toString(), lblVelocity.getText()};

            ((MidiCommandTableModel) tblCommandMappings.getModel()).addCommandMapping(desc, midiMessage);
            // Selects the new mapping's row, found by its description, so it is highlighted.
            selectComboItemInList();
            controller.changed();
        }
    }//GEN-LAST:event_btnAddCommandMappingActionPerformed

    private void btnRemoveSelectedMappingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveSelectedMappingActionPerformed
        // Removal is asked for by the selected row's command ID, not by row index; the buttons are
        // refreshed afterwards because the selected row may be gone.
        if (tblCommandMappings.getSelectedRow() >= 0) {
            MidiCommandTableModel tableModel = (MidiCommandTableModel) tblCommandMappings.getModel();
            TableRowData rowData = tableModel.getTableRowData(tblCommandMappings.getSelectedRow());
            tableModel.removeCommandMapping(rowData.getCommandDesc().getCommandID());
            updateButtonState();
            controller.changed();
        }
    }//GEN-LAST:event_btnRemoveSelectedMappingActionPerformed

    /**
     * Every click, whether it selects or unselects Listen, goes to captureMidiCommand.
     */
    private void btnListenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnListenActionPerformed
        captureMidiCommand();
    }//GEN-LAST:event_btnListenActionPerformed

    private void selectComboItemInList() {
        // Skipped while handleRowSelected drives the combo.
        if (!eventsEnabled) {
            return;
        }

        int selIndex = cboMidiCommands.getSelectedIndex();

        if (selIndex >= 0) {
            MidiCommandDescriptor cmdDesc = cboMidiCommands.getItemAt(selIndex);
            int mapTableRow = -1;

            // see if item is in mapping 
            for (int row = 0; row < tblCommandMappings.getRowCount(); row++) {
                // Compares column 0 with the command description; the first equal row wins, so two
                // commands with the same description both select the earlier row.
                if (tblCommandMappings.getValueAt(row, 0).equals(cmdDesc.getCommandDescription())) {
                    mapTableRow = row;
                    break;
                }
            }

            if (mapTableRow >= 0) {
                tblCommandMappings.getSelectionModel().setSelectionInterval(mapTableRow, mapTableRow);
            } else {
                // With no mapping for this command, a previous row selection is cleared, and the
                // resulting selection event makes handleRowSelected blank the message fields.
                tblCommandMappings.clearSelection();
            }

            // The Listen tooltip names the chosen command.
            btnListen.setToolTipText(Bundle.LblListenToolTip(cmdDesc.getCommandDescription()));
        }
    }

    private void cboMidiCommandsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cboMidiCommandsActionPerformed
        // Choosing a command in the combo selects its mapping row, if there is one.
        selectComboItemInList();
    }//GEN-LAST:event_cboMidiCommandsActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddCommandMapping;
    private javax.swing.JToggleButton btnListen;
    private javax.swing.JButton btnRemoveSelectedMapping;
    private javax.swing.JComboBox<MidiCommandDescriptor> cboMidiCommands;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lblChannel;
    private javax.swing.JLabel lblMsgType;
    private javax.swing.JLabel lblNote;
    private javax.swing.JLabel lblVelocity;
    private javax.swing.JTable tblCommandMappings;
    // End of variables declaration//GEN-END:variables
}
