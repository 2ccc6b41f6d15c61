package autocue.base.app;

import com.perishable.acrophobia.memory.R;

/**
 * The attribute arrays that the widgets read by index; res/values/attrs.xml keeps each in the
 * order its widget reads it.
 */
public class Styleable {
    public static final int[] ToggleSelectorView = R.styleable.ToggleSelectorView;
    public static final int[] UserItemView = R.styleable.UserItemView;
    public static final int[] StepProgressBar = R.styleable.StepProgressBar;
}
