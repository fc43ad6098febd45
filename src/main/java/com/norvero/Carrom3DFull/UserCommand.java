package com.norvero.Carrom3DFull;

/// <summary>
/// Whenever the UI wants to send an event to the game engine, it sends a user command in the
/// form of a UserCommand object.
/// </summary>
class UserCommand
{
	public UserCommandType type;
	public Object param1;

	/**
	 * param1 stays null for commands that carry no payload. Its runtime type depends on the
	 * command type.
	 */
	public UserCommand(UserCommandType t)
	{
		param1 = null;
		type = t;
	}

	public UserCommand(UserCommandType t, Object p1)
	{
		type = t;
		param1 = p1;
	}
}
