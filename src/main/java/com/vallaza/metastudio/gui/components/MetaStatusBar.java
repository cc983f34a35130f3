/*
 * A status bar panel with a message label filling the centre and two connection labels packed
 * tight on the right. It registers itself with EventManager when built, so each StatusEvent
 * replaces the message and, when the event carries a database name, updates the connection label
 * that matches the event type.
 */
package com.vallaza.metastudio.gui.components;

import com.vallaza.metastudio.event.EventManager;
import com.vallaza.metastudio.event.StatusEvent;
import com.vallaza.metastudio.event.StatusListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MetaStatusBar extends JPanel implements StatusListener{

	private static final long serialVersionUID = 1L;
	private static final String LBL_HOME = "Home: ";
	private static final String LBL_IDSERVER = "ID: ";
	private JLabel lMessage;
	private JLabel lIdServerConn;
	private JLabel lHomeDbConn;

	public MetaStatusBar() {
		setLayout(new BorderLayout());
		lMessage = new JLabel("Ready.");
		// The trailing spaces give each connection label some width before any database name has
		// been shown.
		lIdServerConn = new JLabel(LBL_IDSERVER + "        ");
		lHomeDbConn = new JLabel(LBL_HOME + "        ");
		lMessage.setBorder(BorderFactory.createLoweredBevelBorder());
		lIdServerConn.setBorder(BorderFactory.createLoweredBevelBorder());
		lHomeDbConn.setBorder(BorderFactory.createLoweredBevelBorder());
		add(lMessage, BorderLayout.CENTER);
		JPanel dbPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT,0, 0));
		dbPanel.add(lIdServerConn);
		dbPanel.add(lHomeDbConn);
		add(dbPanel,BorderLayout.EAST);
		EventManager.addEventListener(this);
	}

	public void setMsg(String msg){
		lMessage.setText(msg);
	}
	/**
	 * setError and setSuccess write the text just as setMsg does, with no change of colour or
	 * style.
	 */
	public void setError(String msg){
		lMessage.setText(msg);
	}
	public void setSuccess(String msg){
		lMessage.setText(msg);
	}
	public void setHomeDbConn(String name){
		lHomeDbConn.setText(LBL_HOME + name);
	}
	public void setIdServerConn(String name){
		lIdServerConn.setText(LBL_IDSERVER + name);
	}

	@Override
	public void showStatus(StatusEvent e) {
		setMsg(e.getMessage());
		// The message is replaced on every event, while the connection labels change only for a
		// non-null name and one of the two connection types; any other type leaves both labels as
		// they were.
		if(e.getDbName() != null){
			if(e.getType() == StatusEvent.TYPE_HOME_CONN)
				setHomeDbConn(e.getDbName());
			else if(e.getType() == StatusEvent.TYPE_ID_CONN)
				setIdServerConn(e.getDbName());
		}
	}
}
