/*
 * Byte sizes for sizing direct buffers, as SkyBox.Pixels does with INT.
 */
package com.norvero.Carrom3DFull;

/**
 * Sizes in bytes of the element types that go into the GL buffers.
 */
final class SizeOf
{
	static final int FLOAT = 4;
	static final int INT = 4;
	static final int SHORT = 2;
}
