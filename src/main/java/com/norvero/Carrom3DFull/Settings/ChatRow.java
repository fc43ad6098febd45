/*
 * Row model for a chat list that holds sender and message text; the constructor does not set
 * fromID.
 */
package com.norvero.Carrom3DFull.Settings;

public class ChatRow extends GenericRow 
{
	public int fromID;
	public String fromText;
	public String msgText;

	public ChatRow(String from, String msg)
	{
		fromText = from;
		msgText = msg;
	}	
}
