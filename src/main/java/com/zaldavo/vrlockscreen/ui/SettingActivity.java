/*
 * Runs the settings screen of the lock-screen app. The activity hosts SettingFragment, a
 * preference list that opens dialog fragments, other screens and an image picker, and
 * SettingPasswordFragement, which picks the unlock method. Password state lives in the default
 * SharedPreferences under "password_type", "pattern_password" and "pin_password". Changing a
 * password that is already set runs as a chain of startActivityForResult calls: first a confirm
 * screen (66 or 88), then a pattern or PIN editor (44, 55, 99, 77), and for the finger variants
 * FingerAuthActivity (55); a result code of 1 marks each step as done. The static
 * changePasswordFragment is shown by SettingFragment, and the activity reads its clicked index to
 * choose the next step.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.fragments.ChangeImageFragment;
import com.zaldavo.vrlockscreen.fragments.ChangePasswordFragment;
import com.zaldavo.vrlockscreen.fragments.RingtoneSettingFragment;
import com.zaldavo.vrlockscreen.fragments.ScreenSettingFragment;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 *
 * 设置中心Activity
 */
public class SettingActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Set to true in onCreate; static so it can be read without holding an activity instance.
	 */
	public static boolean isStart = false;
	private ImageView backBtn;
	/**
	 * Static so that onActivityResult can reset the header text; it is assigned in onCreate and
	 * may be null before then.
	 */
	private static TextView title;
	
	
	/**
	 * Shared state: SettingFragment creates and shows it, and this activity's onActivityResult
	 * reads getClickIndex() from it to pick the next editor. onDestroy dismisses it and nulls it,
	 * so the next activity instance gets a fresh one.
	 */
	private static ChangePasswordFragment changePasswordFragment;

	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Built by initHomeListen during onCreate; onResume calls start on it, so initHomeListen must
	 * run before the first onResume.
	 */
	private specialKeyListen mHomeListen = null;
	
	/**
	 * Puts SettingFragment into content_frame and keeps the preferences editor that
	 * onActivityResult later uses to clear the password.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isStart = true;
		
		setContentView(R.layout.activity_setting);
		
		// Slidr lets the user close the activity with a slide gesture.
		Slidr.attach(this);
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingFragment()).commit();
		
		initHomeListen();
		
		backBtn = (ImageView)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		
		// The density info in LockScreenUtils.dm is filled only while heightPixels shows it has
		// not been set yet (zero or less).
		if (LockScreenUtils.dm.heightPixels <= 0)
			LockScreenUtils.initDensity(this);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Lists five unlock choices. The order of the array in onActivityResult must match the
	 * clickType each row sets: 0 no password, 1 pattern, 2 PIN, 3 finger with pattern, 4 finger
	 * with PIN.
	 */
	public static class SettingPasswordFragement extends PreferenceFragment {
		
		private Preference no_password,image_password,number_password,finger_image,finger_number;
		
		private SharedPreferences sharedPreferences;
		private SharedPreferences.Editor editor;
		
		private String passwordType;
		private String patternString;
		private String pinString;
		
		/**
		 * Index of the row that opened the confirm screen; onActivityResult uses it to replay that
		 * row's click once the old password is confirmed.
		 */
		private int clickType;
		
		private specialKeyListen mHomeListen = null;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.xml.setting_password);
			
			initHomeListen();

			no_password = findPreference("no_password");
			image_password = findPreference("image_password");
			number_password = findPreference("number_password");
			finger_image = findPreference("finger_image");
			finger_number = findPreference("finger_number");
			
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			editor = sharedPreferences.edit();
			
			// Read again in onResume, so passwords saved from the screens this fragment starts are
			// seen.
			passwordType = sharedPreferences.getString("password_type", null);
			patternString = sharedPreferences.getString("pattern_password", null);
			pinString = sharedPreferences.getString("pin_password", null);
			
			no_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// A password counts as set only when the type and its matching string agree:
					// type "1" with a stored pattern, or type "2" with a stored PIN. For example,
					// type "2" with a null PIN falls to the else branch and acts as if nothing is
					// set.
					if(passwordType!= null && passwordType.equals("1") && !(patternString==null) ||
							passwordType!= null && passwordType.equals("2") && !(pinString==null)){
						clickType = 0;
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
						startActivityForResult(intent, 66);
					}else{
						// Writes type "0" and nulls both strings, so the has-password test above
						// is false from then on.
						editor.putString("password_type", "0");
						editor.putString("pin_password", null);
						editor.putString("pattern_password", null);
						editor.commit();
						Toast.makeText(getActivity(), getString(R.string.password_done), Toast.LENGTH_SHORT).show();
						// Puts the main settings list back in place of this one.
						getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingFragment()).commit();
					}
					
					return false;
				}
			});
			
			image_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if(passwordType!= null && passwordType.equals("1") && !(patternString==null) ||
							passwordType!= null && passwordType.equals("2") && !(pinString==null)){
						clickType = 1;
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
						startActivityForResult(intent, 66);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), GestureEditActivity.class);
						// A saved pattern returns as request 44.
						startActivityForResult(intent, 44);
					}
					
					return false;
				}
			});
			
			number_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if(passwordType!= null && passwordType.equals("1") && !(patternString==null) ||
							passwordType!= null && passwordType.equals("2") && !(pinString==null)){
						clickType = 2;
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
						startActivityForResult(intent, 66);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), PinEditActivity.class);
						// A saved PIN returns as request 55.
						startActivityForResult(intent, 55);
					}
					
					return false;
				}
			});
			
			finger_image.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if(passwordType!= null && passwordType.equals("1") && !(patternString==null) ||
							passwordType!= null && passwordType.equals("2") && !(pinString==null)){
						clickType = 3;
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
						// The finger rows confirm with request 88 instead of 66; this fragment's
						// onActivityResult treats the two codes alike.
						startActivityForResult(intent, 88);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), GestureEditActivity.class);
						// The "finger" extra opens the editor in its fingerprint variant; its
						// success returns as 99, which leads on to FingerAuthActivity.
						intent.putExtra("finger", true);
						startActivityForResult(intent, 99);
					}
					
					return false;
				}
			});
			
			finger_number.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if(passwordType!= null && passwordType.equals("1") && !(patternString==null) ||
							passwordType!= null && passwordType.equals("2") && !(pinString==null)){
						clickType = 4;
						Intent intent = new Intent();
						intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
						startActivityForResult(intent, 88);
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), PinEditActivity.class);
						intent.putExtra("finger", true);
						// Finger-with-PIN editor; its success returns as 77 and leads on to
						// FingerAuthActivity, as 99 does.
						startActivityForResult(intent, 77);
					}
					
					return false;
				}
			});
		}
		/**
		 * A Home press or long press finishes the hosting activity; the listener runs only between
		 * this fragment's onResume and onPause.
		 */
		private void initHomeListen(){
			mHomeListen = new specialKeyListen(getActivity());
			mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
				
				@Override
				public void onHomeBtnPress() {
					getActivity().finish();
				}
				
				@Override
				public void onHomeBtnLongPress() {
					getActivity().finish();
				}
			});
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);
			
			// 去掉列表分割线
			if(v != null){
				// Removes the divider lines between rows and zeroes the list's left and right
				// padding while keeping top and bottom.
				View list = v.findViewById(android.R.id.list);
				ListView onlyListView = (ListView)v.findViewById(android.R.id.list);
				onlyListView.setDivider(null);
				
				if(list != null){
					// clear left and right padding
					onlyListView.setPadding(0, onlyListView.getPaddingTop(), 0, onlyListView.getPaddingBottom());
				}
			}
			
			return v;
		}
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(getActivity());
			mHomeListen.start();
			// Reloads the three values so the click tests see what the editor screens just saved.
			passwordType = sharedPreferences.getString("password_type", null);
			patternString = sharedPreferences.getString("pattern_password", null);
			pinString = sharedPreferences.getString("pin_password", null);
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A result code of 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1), so only
			// screens that set 1 explicitly move the chain on.
			if (resultCode == 1 && (requestCode == 66 || requestCode == 88)) {
				// The old password was confirmed: the clicked row's step runs as with none set.
				passwordType = null;
				Preference row = new Preference[]{no_password, image_password, number_password, finger_image, finger_number}[clickType];
				row.getOnPreferenceClickListener().onPreferenceClick(row);
			} else if (resultCode == 1 && (requestCode == 99 || requestCode == 77)) {
				// A fingerprint pattern or PIN was saved: the finger is read next.
				startActivityForResult(new Intent(getActivity(), FingerAuthActivity.class), 55);
			}
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(getActivity());
			mHomeListen.stop();
		}
	}
	
	/**
	 * Main settings list: each row opens a dialog fragment, another activity, an info dialog or
	 * the image picker.
	 */
	public static class SettingFragment extends PreferenceFragment {
		
		private Preference sleep_list,ringtone,systemSetting,question,about_us,change_image,app_recommend,upload,password,select;
		
		private ScreenSettingFragment screenSettingFragment;
		private ChangeImageFragment changeImageFragment;
		private RingtoneSettingFragment ringtoneSettingFragment;
		
		
		private specialKeyListen mHomeListen = null;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			addPreferencesFromResource(R.xml.setting_list);
			
			initHomeListen();

			sleep_list = findPreference("sleep_list");
			ringtone = findPreference("ringtone");
			systemSetting = findPreference("systemSetting");
			question = findPreference("question");
			about_us = findPreference("about_us");
			change_image = findPreference("change_image");
			app_recommend = findPreference("app_recommend");
			upload = findPreference("upload");
			password = findPreference("password");
			select = findPreference("select");
			
			sleep_list.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// Created on first click and reused afterwards; if getInstance returns null,
					// nothing is shown.
					if (screenSettingFragment == null)
						screenSettingFragment = ScreenSettingFragment.getInstance();
					if (screenSettingFragment != null)
						screenSettingFragment.show(getFragmentManager(), "ScreenSettingFragment");
					
					return false;
				}
			});
			
			ringtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if (ringtoneSettingFragment == null)
						ringtoneSettingFragment = RingtoneSettingFragment.getInstance();
					if (ringtoneSettingFragment != null)
						ringtoneSettingFragment.show(getFragmentManager(), "RingtoneSettingFragment");
					
					return false;
				}
			});
			
			change_image.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					if (changeImageFragment == null)
						changeImageFragment = ChangeImageFragment.getInstance();
					if (changeImageFragment != null) {
						// refreshDialog runs before every show, so the dialog shows current data
						// even when the instance is reused.
						changeImageFragment.refreshDialog();
						changeImageFragment.show(getFragmentManager(), "ChangeImageFragment");
					}
					
					return false;
				}
			});
			
			systemSetting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					LockScreenUtils.jumpSystemSetting(getActivity());
					return false;
				}
			});
			
			upload.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// Shows information only; its single button just dismisses the dialog.
					new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.upload))
		            .setMessage(getString(R.string.upload_text))
		            .setPositiveButton(getString(R.string.upload_text_know), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();   
		                }
		            }).show();
					
					return false;
				}
			});
			
			question.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), QuestionActivity.class);
					startActivity(intent);
					return false;
				}
			});
			
			about_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AboutUsActivity.class);
					startActivity(intent);
					return false;
				}
			});
			
			app_recommend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), AppRecommendActivity.class);
					startActivity(intent);
					return false;
				}
			});
			
			password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					// The instance sits in a static field, so it outlives this fragment and lasts
					// until the activity's onDestroy clears it.
					if (changePasswordFragment == null)
						changePasswordFragment = ChangePasswordFragment.getInstance();
					if (changePasswordFragment != null)
						changePasswordFragment.show(getFragmentManager(), "ChangePasswordFragment");
					
					return false;
				}
			});
			
			select.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The chosen image comes back to this fragment's onActivityResult with request
					// 100.
					startActivityForResult(intent, 100);
					return false;
				}
			});
		}
		private void initHomeListen(){
			mHomeListen = new specialKeyListen(getActivity());
			mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
				
				@Override
				public void onHomeBtnPress() {
					getActivity().finish();
				}
				
				@Override
				public void onHomeBtnLongPress() {
					getActivity().finish();
				}
			});
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);
			
			// 去掉列表分割线
			if(v != null){
				View list = v.findViewById(android.R.id.list);
				ListView onlyListView = (ListView)v.findViewById(android.R.id.list);
				onlyListView.setDivider(null);
				
				if(list != null){
					// clear left and right padding
					onlyListView.setPadding(0, onlyListView.getPaddingTop(), 0, onlyListView.getPaddingBottom());
				}
			}
			
			return v;
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			
			// Dismisses the three dialogs this fragment owns; changePasswordFragment is left for
			// the activity to dismiss.
			if (screenSettingFragment != null)
				screenSettingFragment.dismiss();
			if (ringtoneSettingFragment != null)
				ringtoneSettingFragment.dismiss();
			if (changeImageFragment != null)
				changeImageFragment.dismiss();
		}
		
		@Override
		public void onResume() {
			super.onResume();
			MobclickAgent.onResume(getActivity());			
			
			mHomeListen.start();
			
			// Refreshes the password dialog's switch state after returning from an editor or
			// confirm screen.
			if (changePasswordFragment != null)
				changePasswordFragment.setSwitchState();
		}
		@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(getActivity());
			mHomeListen.stop();
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// The system picker reports success with RESULT_OK, unlike the app's own screens,
			// which use 1.
			if (resultCode == Activity.RESULT_OK && requestCode == 100) {
				Uri uri = data.getData();
				if (uri != null) {
					try {
						// Decodes the whole image to read its size. An image that cannot be read
						// is refused with the same message as a wrong shape.
						Bitmap photoBmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
						if (photoBmp != null) {
							// Sizes are in pixels. For example, 4096×2048 passes because 4096 =
							// 2·2048, while 4000×2250 is refused. A 0×0 bitmap would pass the
							// ratio test, since 0 = 2·0, if the zero-height check did not stop it
							// first.
							int w = photoBmp.getWidth();
							int h = photoBmp.getHeight();
							
							// A zero height is rejected first.
							if (h == 0) {
								Toast.makeText(getActivity(), "您选择的图片不符合要求,请重新选择", Toast.LENGTH_LONG).show();
								return;
							}
							
							// only 2:1 images are accepted
							if (w != 2 * h) {
								Toast.makeText(getActivity(), "您选择的图片不符合要求,请重新选择", Toast.LENGTH_LONG).show();
							}else{
								Intent intent = new Intent(getActivity(),LocalImagePrevActivity.class);
								// The preview screen receives the content URI as a string under
								// "url".
								intent.putExtra("url", uri.toString());
								startActivity(intent);
							}
						}
					} catch (IOException e) {
						// A read failure gets the same "please choose again" message as an image
						// of the wrong shape.
						Toast.makeText(getActivity(), "您选择的图片不符合要求,请重新选择", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * 界面startActivityForResult回调方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles the chain of screens this activity starts. 66 and 88 are the confirm screens,
		// and 44, 55, 99 and 77 are the editors; any other result code ends the chain without
		// change.
		if (resultCode == 1) {
			// A pattern (44) or PIN (55) was saved, or a fingerprint was read (55), so the
			// password dialog reloads its data.
			if(requestCode==44||requestCode==55){
				if (changePasswordFragment != null)
					changePasswordFragment.refreshData();
			}else if(requestCode==66){
				//修改密码方式
				if(changePasswordFragment != null&& changePasswordFragment.getClickIndex()==0){
					
					// Index 0 (no password) clears the same three keys as the password list does,
					// so both paths leave the same state.
					editor.putString("password_type", "0");
					editor.putString("pin_password", null);
					editor.putString("pattern_password", null);
					editor.commit();
					
					// Checked because title is static and is only set once onCreate has run.
					if (title != null)
						title.setText("设置");
					
					Toast.makeText(this, getString(R.string.password_done), Toast.LENGTH_SHORT).show();
					if (changePasswordFragment != null)
						changePasswordFragment.refreshData();
				}else if (changePasswordFragment != null && changePasswordFragment.getClickIndex()==1) {//图案
					Intent intent = new Intent();
					intent.setClass(this, GestureEditActivity.class);
					startActivityForResult(intent, 44);
				}else if (changePasswordFragment != null && changePasswordFragment.getClickIndex()==2) {//数字
					Intent intent = new Intent();
					intent.setClass(this, PinEditActivity.class);
					startActivityForResult(intent, 55);
				}
			}else if(requestCode==88){
				//修改指纹解锁方式
				if (changePasswordFragment != null && changePasswordFragment.getClickIndex()==3) {
					Intent intent = new Intent();
					intent.setClass(this, GestureEditActivity.class);
					intent.putExtra("finger", true);
					startActivityForResult(intent, 99);
				}else if (changePasswordFragment != null && changePasswordFragment.getClickIndex()==4) {
					Intent intent = new Intent();
					intent.setClass(this, PinEditActivity.class);
					intent.putExtra("finger", true);
					startActivityForResult(intent, 77);
				}
			}else if(requestCode==99||requestCode==77){
				// After a finger pattern or PIN is saved, the fingerprint is read next. Its
				// success returns as 55 and ends the chain with a refresh.
				Intent intent = new Intent();
				intent.setClass(this, FingerAuthActivity.class);
				startActivityForResult(intent, 55);
			}
		}
	}
		
	@Override
	public void onBackPressed() {
		// Back closes the screen directly without leaving fragments on the back stack.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session and the Home-key listener are both paired with the stop calls in
		// onPause.
		MobclickAgent.onResume(this);
		
		mHomeListen.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		mHomeListen.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing and nulling the shared dialog keeps it from being shown by, or read in, a
		// later activity instance.
		if (changePasswordFragment != null) {
			changePasswordFragment.dismiss();
			changePasswordFragment = null;
		}
	}

	/**
	 * Both a press and a long press of Home close the settings screen.
	 */
	private void initHomeListen(){
		mHomeListen = new specialKeyListen(this);
		mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
			
			@Override
			public void onHomeBtnPress() {
				finish();
			}
			
			@Override
			public void onHomeBtnLongPress() {
				finish();
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
		// Reacts only to the "lockscreen_on" key, and then only logs its new value, which defaults
		// to false when missing.
		if (key.equals("lockscreen_on")) {
			boolean isOn = sharedPreferences.getBoolean("lockscreen_on",false);
			Log.e("lockscreen", "onSharedPreferenceChanged ison = " + isOn);
		}
	}
}
