package ddcg;

/**
 * Listener that a reel keeps for its scrolling. No code here scrolls the reels, so none is called.
 */
public interface OnWheelScrollListener {
}
