/*
 * Swing table model that keeps an ordered list of rows, each pairing a MIDI command descriptor
 * with a MIDI message held as a string array. addCommandMapping either updates the row whose
 * descriptor is equal or appends a new row, and removeCommandMapping deletes a row by command ID.
 * Every change fires the matching table event so attached views repaint. getValueAt reads message
 * elements 0, 2 and 3 as channel, note and velocity.
 */
package org.valnefen.chordmaestroapi.option;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

import org.valnefen.chordmaestroapi.services.MidiCommandProvider.MidiCommandDescriptor;

public class MidiCommandTableModel extends AbstractTableModel {

	private static final String[] NOTES = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

	private static final String[] COL_NAMES = new String[]{"Command", "Channel", "Note", "Velocity"};

	private final ArrayList<TableRowData> dataList;

	public MidiCommandTableModel() {
		dataList = new ArrayList<>();
	}

	public void clear() {
		dataList.clear();
		fireTableDataChanged();
	}

	@Override
	public String getColumnName(int column) {
		return COL_NAMES[column];
	}

	@Override
	public int getRowCount() {
		return dataList.size();
	}

	@Override
	public int getColumnCount() {
		return COL_NAMES.length;
	}

	public TableRowData getTableRowData(int row) throws IndexOutOfBoundsException {
		return dataList.get(row);
	}

	public void addCommandMapping(MidiCommandDescriptor actionDesc, String[] msg) {
		TableRowData newRow = new TableRowData(actionDesc, msg);
		// indexOf uses TableRowData.equals, which compares only the descriptor, so mapping a
		// command again replaces its message instead of adding a duplicate row.
		int existingIndex = dataList.indexOf(newRow);
		if (existingIndex >= 0) {
			TableRowData existingRow = dataList.get(existingIndex);
			existingRow.setMidiMessage(msg);
			fireTableRowsUpdated(existingIndex, existingIndex);
		} else {
			dataList.add(newRow);
			fireTableRowsInserted(dataList.size() - 1, dataList.size() - 1);
		}
	}

	public void removeCommandMapping(String actionID) {
		int rowIndex = -1;
		// Linear scan that stops at the first row whose command ID matches; a null actionID
		// matches a row whose ID is null.
		for (int i = 0; i < dataList.size(); i++) {
			if (Objects.equals(dataList.get(i).getCommandID(), actionID)) {
				rowIndex = i;
				break;
			}
		}
		if (rowIndex >= 0) {
			dataList.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object retVal = null;
		TableRowData data = dataList.get(rowIndex);
		switch (columnIndex) {
			case 0:
				retVal = data.getCommandName();
				break;
			case 1:
				// Element 0 is parsed as an integer and shown one-based, so "9" displays as 10.
				retVal = Integer.valueOf(data.getMidiMessage()[0]) + 1;
				break;
			case 2:
				retVal = toNoteValue(data.getMidiMessage()[2]);
				break;
			case 3:
				retVal = data.getMidiMessage()[3];
				break;
		}
		return retVal;
	}

	public static String toNoteValue(String dataValueString) {
		int dataValue = Integer.valueOf(dataValueString);
		// Splits the note number into name and octave, e.g. "61" gives NOTES[61 % 12] = "C#" and
		// 61 / 12 = 5, so "C#5"; non-numeric input throws NumberFormatException.
		return String.format("%1$s%2$d", NOTES[dataValue % NOTES.length], dataValue / NOTES.length);
	}

	public class TableRowData {

		private final MidiCommandDescriptor commandDesc;
		/**
		 * Not final because setMidiMessage replaces it when an existing command is remapped.
		 */
		private String[] midiMessage;

		public TableRowData(MidiCommandDescriptor commandDesc, String[] midiMessage) {
			this.commandDesc = commandDesc;
			this.midiMessage = midiMessage;
		}

		/**
		 * @return the commandDesc
		 */
		public MidiCommandDescriptor getCommandDesc() {
			return commandDesc;
		}

		/**
		 * @return the commandID
		 */
		public String getCommandID() {
			return commandDesc.getCommandID();
		}

		/**
		 * @return the commandName
		 */
		public String getCommandName() {
			return commandDesc.getCommandDescription();
		}

		/**
		 * @return the midiMessage
		 */
		public String[] getMidiMessage() {
			return midiMessage;
		}

		/**
		 * @param msg the midiMessage to set
		 */
		public void setMidiMessage(String[] msg) {
			this.midiMessage = msg;
		}

		@Override
		public int hashCode() {
			// Hashes only the descriptor, consistent with equals, so the message array never
			// affects row identity.
			int hash = 7;
			hash = 23 * hash + Objects.hashCode(this.commandDesc);
			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			final TableRowData other = (TableRowData) obj;
			if (!Objects.equals(this.commandDesc, other.commandDesc)) {
				return false;
			}
			return true;
		}


	}
}
