package com.norvero.Carrom3DFull;

/// <summary>
/// These are the various kinds of user commands that the engine needs to process.
/// </summary>
enum UserCommandType
{
	/**
	 * Game-start commands come first, then UI and engine events. Reordering the constants changes
	 * their ordinal values.
	 */
	NewGameSquareCarrom,
	NewGameHexCarrom,
	NewGameRoundCarrom,
	NewGameCrokinole,
	NewGamePool8,
	NewGamePool9,
	NewGamePool8UK,
	NewGamePoolStraight,
	NewGamePoolDrill,
	NewGamePoolDrill2,
	NewGameOnePocket,
	NewGameCaromBilliards,
	NewGameSnooker,
	NewGameSnooker6,
	NewGameSnooker10,

	RotateBoardSkin,
	ToggleSphericalCoins,
	ToggleVBOs,
	SwitchFixedPointMode,
	DestroyBoard,
	TouchEventOccurred,
	KeyDownOccurred,
	UndoLastStroke,
	ResumeGame,
	ShowHideShootBtn,
	ActivityResumed,
	DisplayCueSpinTilt,
	JoinNetworkPlayer,
	ToggleToolsPnl,
	ToggleSound,
	CleanUp,
	HandleTouchEvent,
	RevertToReposition,
	ToggleBirdsEyeView,
	OpenChatWindow,
	RestartGame,
	ShowJoinNetworkAlert,
	ToggleSlowMotion
}
