package com.cytania.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ActionManager {

	Object owner;
	private static String text;

	Vector listeners;

	// the message text is stored XOR-encoded
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 79;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		text = new String(chars).intern();
	}

	public ActionManager(Object owner) {
		if (owner == null)
			throw new NullPointerException(text);
		this.owner = owner;
		listeners = new Vector();
	}

	/**
	 * Adds the specified action listener to receive action events from the owner.
	 *
	 * @param l the action listener to be added.
	 */
	public void addActionListener(ActionListener l) {
		if (l == null)
			throw new NullPointerException();
		listeners.addElement(l);
	}

	/**
	 * Removes the specified action listener so that it no longer receives action
	 * events from the owner.
	 *
	 * @param l the action listener to be removed.
	 */
	public void removeActionListener(ActionListener l) {
		if (l == null)
			throw new NullPointerException();
		listeners.removeElement(l);
	}

	public void removeAll() {
		listeners = new Vector();
	}

	/**
	 * Notifies all registered listeners of an action event from
	 * <code>owner</code>.
	 * <p/>
	 *
	 * @param source      must be the owner of this ActionManager
	 * @param actionEvent the action event to be processed.
	 * @see ActionListener
	 * @see #addActionListener
	 */
	public void sendAction(Object source, ActionEvent actionEvent) {
		if (source != owner)
			throw new IllegalArgumentException();
		for (int i = 0; i < listeners.size(); i++) {
			((ActionListener) listeners.elementAt(i)).actionPerformed(actionEvent);
		}
	}
}
