/*
 * Hears a guide being attached and, once per actual removal, being detached.
 */
package ddcg;

public interface GuideListener {
    void onShowed(GuideController guideController);

    void onRemoved(GuideController guideController);
}
