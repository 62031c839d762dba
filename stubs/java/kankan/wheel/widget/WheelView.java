// Small replacement for android-wheel's WheelView: a vertical picker over an ArrayWheelAdapter's items.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends NumberPicker {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		String[] labels = new String[adapter.getItemsCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = adapter.getItemText(i);
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(labels.length - 1);
		setDisplayedValues(labels);
		setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(), getResources().getDisplayMetrics()));
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		// NumberPicker clamps or wraps an out-of-range index, whereas android-wheel ignores it
		// when the wheel is not cyclic.
		setValue(index);
	}
}
