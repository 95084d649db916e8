// InvUI replacement (xyz.xenondevs.invui): a structure ingredient that marks slots instead of filling them.
package xyz.xenondevs.invui.gui.structure;

public final class Marker {
}
