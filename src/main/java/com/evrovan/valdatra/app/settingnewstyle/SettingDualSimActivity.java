/*
 * Lets the user pick one of five pairs of names for the two SIM cards and stores the pick in
 * DualSimConfig as a choose index (1 to 5) plus the two names. onCreate builds the action bar, the
 * option rows, the custom-name editor panel and the keyboard listener, in that order.
 * selectedOption holds the checked row, and selectOption unchecks it before checking the new one.
 * The custom row's names are typed in the editor panel, SIM1 first and then SIM2. Index 5 is saved
 * only once both names exist.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimConfig;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.KeyboardSensitiveViewWrapper;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgDualOptionItem;
import com.evrovan.valdatra.app.util.KeyboardUtil;

/**
 * 多卡切换设置Activity
 */
public class SettingDualSimActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dualsim_layout);
		
		initActionBar();
		// initOptions runs before initDiyViews, so its first selectOption can reach hideDiyPanel
		// while the panel fields are still null, and that method's null check returns early.
		initOptions();
		initDiyViews();
		bindKeyboardListener();
	}

	private ValdatraActionBar actionBar;
	private void initActionBar(){
		actionBar = (ValdatraActionBar)findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
		actionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// diyEditText is the view the keyboard is hidden against, so the keyboard closes
				// even when the back press comes while the editor panel is open.
				KeyboardUtil.hideKeyboard(SettingDualSimActivity.this, diyEditText);
			}
		});
	}
	
	private View diyPanel;
	private EditText diyEditText;
	private TextView diyTitleView;
	private View diyConfirmButton;
	private void initDiyViews(){
		diyPanel = findViewById(R.id.slg_check_diy_sim);
		diyEditText = (EditText)findViewById(R.id.slg_check_edit_diy_sim);
		diyTitleView = (TextView)findViewById(R.id.slg_check_diy_sim_title);
		diyConfirmButton = findViewById(R.id.slg_check_diy_sim_btn_confirm);
	}
	
	private SlgDualOptionItem mainCardOption;
	private SlgDualOptionItem dualSimOption;
	private SlgDualOptionItem lifeWorkOption;
	private SlgDualOptionItem localGlobalOption;
	private SlgDualOptionItem customOption;
	private SlgDualOptionItem selectedOption;
	
	private void initOptions(){
		mainCardOption = (SlgDualOptionItem) findViewById(R.id.set_dualsim_option1);
		dualSimOption = (SlgDualOptionItem) findViewById(R.id.set_dualsim_option2);
		lifeWorkOption = (SlgDualOptionItem) findViewById(R.id.set_dualsim_option3);
		localGlobalOption = (SlgDualOptionItem) findViewById(R.id.set_dualsim_option4);
		customOption = (SlgDualOptionItem)findViewById(R.id.set_dualsim_option5);
		mainCardOption.setOptionNames("主卡","副卡");
		lifeWorkOption.setOptionNames("生活","工作");
		localGlobalOption.setOptionNames("本地","全球");
		
		String sim1Name = DualSimManager.getInstance().getSimOneName();
		String sim2Name = DualSimManager.getInstance().getSimTwoName();
		// Both card names must be non-empty and different. Otherwise the dual-SIM row is hidden
		// and index 2 cannot be restored.
		hasDistinctSimNames = !TextUtils.isEmpty(sim1Name)
				&& !TextUtils.isEmpty(sim2Name) && !TextUtils.equals(sim1Name, sim2Name);
		if (hasDistinctSimNames) {
			dualSimOption.setOptionNames(sim1Name, sim2Name);
			dualSimOption.setChangeBtnVisable(View.INVISIBLE);
		} else
			dualSimOption.setVisibility(View.GONE);
		
		String diy1Name = DualSimConfig.getInstance().getDiy1Name();
		String diy2Name = DualSimConfig.getInstance().getDiy2Name();
		// customNamesSet is true only when both custom names are non-empty. Until then, picking
		// index 5 does not save it.
		customNamesSet = !TextUtils.isEmpty(diy1Name) && !TextUtils.isEmpty(diy2Name);
		
		if (!customNamesSet) {
			customOption.setOptionNames("自定义","自定义");
			customOption.setEditBtnVisable(View.GONE);
			customOption.setChangeBtnVisable(View.INVISIBLE);
		} else
			customOption.setOptionNames(diy1Name, diy2Name);

		// Stored index mapping: 0 and any unknown value fall back to the main-card row. For
		// example, a stored 2 with no distinct SIM names selects the main-card row and sets
		// currentOption to 1.
		int currentOption = DualSimConfig.getInstance().getChooseIndex();
		switch (currentOption) {
		case 0:
		case 1:
			selectedOption = mainCardOption;
			break;
		case 2:
			if (hasDistinctSimNames) {
				selectedOption = dualSimOption;
			} else {
				selectedOption = mainCardOption;
				currentOption = 1;
			}
			break;
		case 3:
			selectedOption = lifeWorkOption;
			break;
		case 4:
			selectedOption = localGlobalOption;
			break;
		case 5:
			selectedOption = customOption;
			break;
		default:
			selectedOption = mainCardOption;
			break;
		}
		
		String name1= DualSimConfig.getInstance().getSim1Name();
		String name2 = DualSimConfig.getInstance().getSim2Name();
		// Stored names relabel the row only when the resolved index still equals the stored one.
		// In the fallback case (stored 2, resolved 1), the main-card row keeps its own labels.
		if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)
				&& currentOption == DualSimConfig.getInstance().getChooseIndex())
			selectedOption.setOptionNames(name1, name2);
		// selectedOption is both the old and the new row here, so it is unchecked and checked
		// again. The resolved index, for example 1 instead of 2, is written back to config.
		selectOption(selectedOption, currentOption);
		bindOptionClicks();
	}
	
	private boolean hasDistinctSimNames;
	private boolean customNamesSet;

	private void bindOptionClicks() {
		mainCardOption.setItemClickLisenter(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(mainCardOption,1);
			}
		});
		dualSimOption.setItemClickLisenter(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(dualSimOption,2);
			}
		});
		lifeWorkOption.setItemClickLisenter(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(lifeWorkOption,3);
			}
		});
		localGlobalOption.setItemClickLisenter(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(localGlobalOption, 4);
			}
		});
		customOption.setItemClickLisenter(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(customOption, 5);
				// The first tap on an unnamed custom row opens the SIM1 name editor.
				if(!customNamesSet)
				showDiyEditor(1);
			}
		});
		// These edit buttons are shown only after both custom names are set, and they reopen the
		// editor for either side.
		customOption.setEditClickListeners(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiyEditor(1);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDiyEditor(2);
			}
		});
	}

	private void selectOption(final SlgDualOptionItem option,int index){
		selectedOption.setIsCheck(false);
		selectedOption.setChangeBtnVisable(View.INVISIBLE);
		selectedOption.setEditBtnVisable(View.INVISIBLE);
		
		selectedOption = option;
		option.setIsCheck(true);
		// For an unnamed custom row, only the check mark moves. The config keeps the previous
		// index and names until SIM2 is confirmed.
		if (index != 5 || customNamesSet) {
			// The dual-SIM row keeps its change button hidden; every other selected row shows it.
			if (option != dualSimOption)// 非双卡情况下，都可以单卡切换
				option.setChangeBtnVisable(View.VISIBLE);
			DualSimConfig.getInstance().setChooseIndex(index);
			DualSimConfig.getInstance().setSim1Name(option.getOption1Name());
			DualSimConfig.getInstance().setSim2Name(option.getOption2Name());
			if (index == 5 && customNamesSet)//自定义选项已设置过双key，显示选项的编写按钮
				option.setEditBtnVisable(View.VISIBLE);
			else if (index != 5)//选中了其他状态,隐藏掉diy面板
				hideDiyPanel();
		}
		
		// The listener is rebound on each selection. It reads the row's labels at click time, so
		// whatever order the row shows then is what gets saved.
		option.setChangeBtnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DualSimConfig.getInstance().setSim1Name(option.getOption1Name());
				DualSimConfig.getInstance().setSim2Name(option.getOption2Name());
			}
		});
		
	}

	// 自定义key修改页监听
	private void bindKeyboardListener() {
		KeyboardSensitiveViewWrapper inputMethodListener = (KeyboardSensitiveViewWrapper) findViewById(R.id.entire_view);
		// While the keyboard is up, the four fixed rows are hidden so that the custom row and the
		// editor panel stay in view.
		inputMethodListener
				.setInputMethodSwitchListener(new KeyboardSensitiveViewWrapper.InputMethodSwitchListener() {
					@Override
					public void onKeyboardShown() {
						mainCardOption.setVisibility(View.GONE);
						dualSimOption.setVisibility(View.GONE);
						lifeWorkOption.setVisibility(View.GONE);
						localGlobalOption.setVisibility(View.GONE);
					}

					@Override
					public void onKeyboardHidden() {
						mainCardOption.setVisibility(View.VISIBLE);
						// The dual-SIM row comes back only when it had been shown at start, and
						// its change button is hidden again.
						if (hasDistinctSimNames) {
							dualSimOption.setVisibility(View.VISIBLE);
							dualSimOption.setChangeBtnVisable(View.INVISIBLE);
						}
						lifeWorkOption.setVisibility(View.VISIBLE);
						localGlobalOption.setVisibility(View.VISIBLE);
					}
				});
	}
	
	private void showDiyPanel(){
		// Guards the call made from initOptions before initDiyViews has filled these fields.
		if(diyPanel==null||diyEditText==null)
			return;
		diyPanel.setVisibility(View.VISIBLE);
		diyEditText.requestFocus();
		KeyboardUtil.showSoftInput(this, diyEditText);
	}
	
	private void hideDiyPanel(){
		if(diyPanel==null||diyEditText==null)
			return;
		diyPanel.setVisibility(View.GONE);
		KeyboardUtil.hideKeyboard(this, diyEditText);
	}
	
	private void showDiyEditor(final int simIndex){
		showDiyPanel();
		diyTitleView.setText(simIndex==1?"SIM1：":"SIM2：");//名字对应不能错
		// The field is prefilled with the current name for that side, for example the default
		// placeholder label on first setup.
		diyEditText.setText(simIndex==1?customOption.getOption1Name():customOption.getOption2Name());
		diyEditText.setSelection(diyEditText.getText().length());
		diyConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String simName = diyEditText.getText().toString();
				// Empty input is ignored. Once both names exist, a name equal to the other side's
				// name is also ignored, so the two stay distinct. During first setup this
				// duplicate check is skipped.
				if (TextUtils.isEmpty(simName)
						|| (customNamesSet && TextUtils.equals(simName, simIndex == 1 ? customOption
								.getOption2Name() : customOption.getOption1Name())))
					return;
				diyEditText.setText("");
				if (simIndex == 1) {
					DualSimConfig.getInstance().setDiy1Name(simName);
					customOption.setOption1Name(simName);
					// On first setup, confirming SIM1 opens the SIM2 editor right away, and that
					// call replaces this confirm listener.
					if (!customNamesSet)
						showDiyEditor(2);
					else
						hideDiyPanel();
				} else {
					DualSimConfig.getInstance().setDiy2Name(simName);
					customOption.setOption2Name(simName);
					// customNamesSet turns true only after SIM2 is saved, so the SIM1 step alone
					// never makes index 5 saveable.
					customNamesSet = true;
					hideDiyPanel();
				}
				// After the SIM1 step of first setup this only re-checks the row. After SIM2 it
				// saves index 5 with both names and shows the edit buttons.
				selectOption(customOption, 5);
			}
		});
	}
	
	
}
