/*
 * Inflates the in-call dial keypad layout into itself and, once inflation finishes, registers
 * itself as the click listener on every key image view listed in the static id map. A click looks
 * up the view id in that map and, if a listener has been set, reports the second number of the
 * pair as keyIndex and the first as dialKey.
 */
package com.dordetia.activity.singlecall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordetia.activity.R;

import java.util.HashMap;
import java.util.Map;

public class SingleKeyboard extends LinearLayout implements View.OnClickListener {

	public interface DialKeyListener {
        public void onDialKey(int keyIndex, int dialKey);
    }
	
	/**
	 * Maps each key view id to a pair {dialKey, keyIndex}; for example button5 holds {5, 12}, so
	 * dispatchKey calls onDialKey(12, 5), and star holds {10, 17}.
	 */
	private static final Map<Integer, int[]> keyIndexMap = new HashMap<Integer, int[]>(){
		{
			put(R.id.button0, new int[] {0, 7});
			put(R.id.button1, new int[] {1, 8});
			put(R.id.button2, new int[] {2, 9});
			put(R.id.button3, new int[] {3, 10});
			put(R.id.button4, new int[] {4, 11});
			put(R.id.button5, new int[] {5, 12});
			put(R.id.button6, new int[] {6, 13});
			put(R.id.button7, new int[] {7, 14});
			put(R.id.button8, new int[] {8, 15});
			put(R.id.button9, new int[] {9, 16});
			put(R.id.buttonpound, new int[] {11, 18});
			put(R.id.buttonstar, new int[] {10, 17});
		}
	};
	
	DialKeyListener listener;
	
	public SingleKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dial_keyboard_incalling, this, true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must contain every id in the map, otherwise findViewById returns
		// null and setOnClickListener throws a NullPointerException.
		for (Integer i : keyIndexMap.keySet()) {
			ImageView imageView = (ImageView) findViewById(i);
			imageView.setOnClickListener(this);
		}
	}
	
	public void setOnDialKeyListener(DialKeyListener listener) {
        this.listener = listener;
    }
	
	private void dispatchKey(int key) {
		// Clicks are dropped while no listener is set, and ids missing from the map are ignored.
		if (listener != null && keyIndexMap.containsKey(key)) {
			int[] realKey = keyIndexMap.get(key);
			listener.onDialKey(realKey[1], realKey[0]);
		}
	}

	@Override
	public void onClick(View arg0) {
		dispatchKey(arg0.getId());
	}
}
