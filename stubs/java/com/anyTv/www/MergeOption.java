package com.anyTv.www;

/**
 * Stand-in for the anyTv media library's MergeOption: a logo to lay over the joined video and the
 * length of the transition between clips.
 * <p>
 * This stand-in joins the clips without re-encoding them (see {@link anyTv}), so the values are
 * taken but neither the logo nor the transition is drawn into the output.
 */
public class MergeOption {
    public String logoFile;
    public int logoXpos;
    public int logoYpos;
    public float logoAlpha;
    /** ms */
    public int transitionInterval;
}
