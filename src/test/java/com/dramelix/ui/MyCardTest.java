package com.dramelix.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelix.os.TodoManager;
import com.dramelix.util.OwnerProfile;
import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My card is edited (name, an added number) and shows the saved card on return. */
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

	@Test
	public void aNumberSavedAfterAnEmptyOneStaysThroughAnEditAndTheAvatarTakesATap() {
		OwnerProfile.saveContactNames(RuntimeEnvironment.getApplication(), new ArrayList<String>(Arrays.asList("工作", "手机")),
				new ArrayList<String>(Arrays.asList("", "01062345678")));
		MyCardEditActivity editor = Robolectric.buildActivity(MyCardEditActivity.class).setup().get();
		editor.findViewById(R.id.myavatar).performClick();
		editor.findViewById(R.id.mycardedit_save).performClick();
		assertTrue(OwnerProfile.getContactNameEntries(RuntimeEnvironment.getApplication()).contains("手机,01062345678"));
	}

	/** A photo taken for the avatar is kept in the app's own cache folder, not in shared storage. */
	@Test
	public void aPhotoTakenForTheAvatarIsKeptInTheAppsOwnFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.CameraActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		MyCardEditActivity editor = Robolectric.buildActivity(MyCardEditActivity.class).setup().get();
		editor.findViewById(R.id.myavatar).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popmenu_item01)
				.performClick();
		Uri photo = shadowOf(editor).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String own = RuntimeEnvironment.getApplication().getExternalCacheDir().getPath();
		assertTrue(photo.getPath(), photo.getPath().startsWith(own + "/"));
	}

	@Test
	public void aToDoTickedBeforeTheListWasLeftIsNotDeletedWithTheNextTickedOne() {
		TodoManager todos = TodoManager.getInstance(RuntimeEnvironment.getApplication());
		todos.addTodo("交电费", 0);
		todos.addTodo("取快递", 0);
		int kept = todos.getTodos().size() - 1;
		ActivityController<MaintodoActivity> controller = Robolectric.buildActivity(MaintodoActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.main_todo_listview);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		controller.pause().resume();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		controller.get().findViewById(R.id.main_todo_del_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.todo_del_confirm)
				.performClick();
		assertEquals(kept, todos.getTodos().size());
	}
}
