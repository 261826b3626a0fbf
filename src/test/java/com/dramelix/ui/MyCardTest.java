package com.dramelix.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 47: my card is edited (name, an added number) and shows the saved card on return. */
@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

	@Test
	public void anEditedCardIsShownOnReturn() {
		ActivityController<MyCardActivity> cardScreen = Robolectric.buildActivity(MyCardActivity.class).setup();
		MyCardActivity card = cardScreen.get();
		card.findViewById(R.id.mycard_edit).performClick();
		Intent edit = shadowOf(card).getNextStartedActivity();
		MyCardEditActivity editor = Robolectric.buildActivity(MyCardEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.myname)).setText("王小明");
		editor.findViewById(R.id.addAttribute).performClick();
		ViewGroup rows = (ViewGroup) editor.findViewById(R.id.phoneNumberViewLayout);
		((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.contactnumber)).setText("01062345678");
		editor.findViewById(R.id.mycardedit_save).performClick();

		cardScreen.pause().resume();
		assertEquals("王小明", ((TextView) card.findViewById(R.id.mycard_name)).getText().toString());
		ViewGroup shown = (ViewGroup) card.findViewById(R.id.phoneNumberViewLayout);
		TextView number = (TextView) shown.getChildAt(shown.getChildCount() - 1).findViewById(R.id.contactnumber);
		assertEquals("01062345678", number.getText().toString());
		TextView type = (TextView) shown.getChildAt(shown.getChildCount() - 1).findViewById(R.id.numbertype);
		assertEquals("手机", type.getText().toString());
	}
}
