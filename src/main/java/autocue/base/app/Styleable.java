package autocue.base.app;

import com.perishable.acrophobia.memory.R;

/**
 * The attribute arrays that the widgets read; R.styleable names each attribute's index.
 */
public class Styleable {
    public static final int[] ToggleSelectorView = R.styleable.ToggleSelectorView;
    public static final int[] UserItemView = R.styleable.UserItemView;
    public static final int[] StepProgressBar = R.styleable.StepProgressBar;
}
