/*
 * A final subclass of ViewBase that adds no members of its own.
 */
package app.ui.views;

import ui.ViewBase;

public final class SecondaryView extends ViewBase {}
