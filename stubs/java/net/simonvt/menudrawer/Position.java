// Small replacement for MenuDrawer's Position: the side the menu sits on.
package net.simonvt.menudrawer;

public enum Position {
	LEFT
}
