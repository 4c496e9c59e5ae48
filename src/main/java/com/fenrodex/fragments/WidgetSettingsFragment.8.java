package com.fenrodex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.fenrodex.R;
import com.fenrodex.SettingWidgetActivity;
import com.fenrodex.helpers.Globals;
import com.fenrodex.helpers.Toggle;
import com.fenrodex.helpers.TogglesAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

// Le fragment des widgets
public class WidgetSettingsFragment extends SherlockFragment {

	private String path_background = "";
	
	int id;

	Toggle current_toggle;

	Menu menu;

	int myAppWidgetId;
	View rootView;
	TogglesAdapter current_adapter;
	DragSortListView current_buttons;

	ArrayList<Toggle> toggles = new ArrayList<Toggle>();

	static public interface Callbacks {
		public void onItemSelected(int i);
	}

	/**
	 * Type 0 is the filter mode, which shows a sort submenu. Any other type is the reorder mode,
	 * which turns off editing and dragging when it ends.
	 */
	public final class sortActions implements ActionMode.Callback {

		int type = 0;

		public sortActions() {}

		public sortActions(int i) {
			type = i;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			if (type == 0) {
				SubMenu fileMenu = menu.addSubMenu(R.string.sort_by)
						.setIcon(R.drawable.filter);
				fileMenu.getItem().setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				// Item ids are the filter codes passed to setFilter, so the id order differs from
				// the display order: 7 is listed before 5 and 6.
				fileMenu.add(1, 1, 0, R.string.sort_all).setChecked(true);
				fileMenu.add(1, 2, 0, R.string.sort_network);
				fileMenu.add(1, 3, 0, R.string.sort_screen);
				fileMenu.add(1, 4, 0, R.string.sort_sound);
				fileMenu.add(1, 7, 0, R.string.sort_infos);
				fileMenu.add(1, 5, 0, R.string.sort_other);
				fileMenu.add(1, 6, 0, R.string.sort_special);
				// Group 1 is exclusive, so checking one filter unchecks the others.
				fileMenu.setGroupCheckable(1, true, true);
				// The menu and the submenu's item id are kept on the fragment so they can be
				// reached after the mode is created.
				WidgetSettingsFragment.this.menu = menu;
				WidgetSettingsFragment.this.id = fileMenu.getItem().getItemId();
			}
			return true;
		}

		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Called when the user selects a contextual menu item

			item.setChecked(true);
			WidgetSettingsFragment.this.setFilter(item.getItemId());
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Called when the user exits the action mode
			if (type == 0) {
				// Type 1 is relative to the view's own size, so the toggle bar slides up by 1.2 of
				// its height over 400 ms.
				Animation animation = new TranslateAnimation(1, 0f, 1, -1.2f,
						1, 0f, 1, 0f);

				animation.setDuration(400);

				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation arg0) {
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}

					@Override
					public void onAnimationEnd(Animation arg0) {

						// The view is hidden only when the slide ends; hiding it earlier would cut
						// the animation short.
						WidgetSettingsFragment.this.rootView.findViewById(
								R.id.toggleView).setVisibility(View.GONE);

					}
				});

				WidgetSettingsFragment.this.rootView.findViewById(
						R.id.toggleView).startAnimation(animation);
			} else {
				WidgetSettingsFragment.this.current_adapter.setModify(false);
				WidgetSettingsFragment.this.current_buttons.setCanDrag(false);
			}

			// The add button comes back whichever mode was left.
			WidgetSettingsFragment.this.rootView.findViewById(
					R.id.addToggle).setVisibility(View.VISIBLE);
		}

	};
		

	/**
	 * Each request code stands for one kind of picker. A cancel either removes the toggle that was
	 * created for the pick or resets the field that was being changed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: // application picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				ActivityInfo r = (ActivityInfo) data.getExtras().get("info_app");
				PackageManager pm = getActivity().getPackageManager();
				String label = r.loadLabel(pm).toString();
				// The toggle being filled in is always taken as the adapter's last item, and the
				// cancel branch removes the last entry of toggles, so a new toggle must be
				// appended last before the picker is started.
				current_toggle = current_adapter.getItem(current_adapter.getCount() - 1);
				current_toggle.setStext(label.replace(",", " "));
				Uri icon = Globals.getIconShorcut(getActivity(),r.packageName, r.name);
				current_toggle.setUrl_img(icon.toString());
				current_toggle.setInfos1(r.packageName);
				current_toggle.setInfos2(r.name);
				current_toggle.setWidget_id(myAppWidgetId);
				current_adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getString(R.string.app_ok, label), 3000).show();
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				// Cancelling a new app pick drops the placeholder toggle that was appended for it.
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 6: // application picked for the current toggle
			switch (resultCode) {
			case Activity.RESULT_OK:
				ActivityInfo r = (ActivityInfo) data.getExtras().get("info_app");
				PackageManager pm = getActivity().getPackageManager();
				String label = r.loadLabel(pm).toString();
				current_toggle.setInfos1(r.packageName);
				current_toggle.setInfos2(r.name);
				Toast.makeText(getActivity(), getString(R.string.app_ok, label), 3000).show();
				break;
			case Activity.RESULT_CANCELED:
			default:
				// Cancelling the app pick clears the toggle's target instead of removing the
				// toggle.
				current_toggle.setInfos1("");
				current_toggle.setInfos2("");
				break;
			}
			break;
		case 8: // icon image picked from the gallery
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Without the donate check passing, the picked image is ignored and only the
				// overview is refreshed.
				if (!Globals.isDonate(getActivity(), true)) {
					updateOverview();
					break;
				}
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();
				Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
				if (mBitmap != null) {
					try {
						int iconSize = getResources()
								.getDimensionPixelSize(
										android.R.dimen.app_icon_size);
						Bitmap b = Bitmap.createScaledBitmap(mBitmap,
								(int) (iconSize * 0.8),
								(int) (iconSize * 0.8), true);
						String name;

						File root = Environment.getExternalStorageDirectory();
						name = root.getAbsolutePath() + "/Widgetsoid//images/"
								+ myAppWidgetId + "_1" + ".png";

						// first free file name for this widget
						File file = new File(name);
						// Names are tried from suffix 1 upward until one is free; for widget 7
						// with 7_1.png and 7_2.png present, the icon is saved as 7_3.png.
						int i = 2;
						while (file.exists()) {
							name = root.getAbsolutePath() + "/Widgetsoid//images/"
									+ myAppWidgetId + "_" + i
									+ ".png";
							file = new File(name);
							i++;
						}
						FileOutputStream out = new FileOutputStream(name);
						b.compress(Bitmap.CompressFormat.PNG, 90, out);
						out.close();

						// The file variable holds the free name found by the loop, so the stored
						// URI points at the PNG just written.
						current_toggle.setUrl_img(Uri.parse("file://"
								+ file.getPath()).toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					mBitmap.recycle();
					updateOverview();
				}
				break;

			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle != null)
					current_toggle.setUrl_img("");
				updateOverview();
				break;
			}
			break;
		case 4: // background image picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				cursor.close();

				File f = new File(filePath);
				// The background path is whatever Globals.decodeFile returns for this widget id;
				// on cancel the previous path is kept.
				path_background = Globals.decodeFile(f, myAppWidgetId)
						.toString();
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				break;
			}
			break;
		case 5: // icon returned as a bitmap
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The bitmap is kept when it is flagged "is_widgetsoid" and a theme is active, or
				// when the donate check passes; otherwise only the overview is refreshed.
				if ((data.getExtras().getBoolean("is_widgetsoid", false) && Globals
								.isTheme(getActivity()))
						|| Globals.isDonate(getActivity(), true)) {
					Bitmap mBitmap = (Bitmap) data.getParcelableExtra("icon");
					if (mBitmap != null) {
						try {
							String name;

							File root = Environment.getExternalStorageDirectory();
							// Flagged icons get a "widgetsoid_" prefix, so they use their own
							// numbering, separate from the plain widget-id names.
							if (data.getExtras().getBoolean("is_widgetsoid",
									false)) {
								name = root.getAbsolutePath() + "/Widgetsoid//images/"
										+ "widgetsoid_" + myAppWidgetId + "_1"
										+ ".png";
							} else {
								name = root.getAbsolutePath() + "/Widgetsoid//images/"
										+ myAppWidgetId + "_1" + ".png";
							}
							// first free file name for this widget
							File file = new File(name);
							int i = 2;
							while (file.exists()) {
								if (data.getExtras().getBoolean("is_widgetsoid",
										false)) {
									name = root.getAbsolutePath() + "/Widgetsoid//images/"
											+ "widgetsoid_" + myAppWidgetId
											+ "_" + i + ".png";
								} else {
									name = root.getAbsolutePath() + "/Widgetsoid//images/"
											+ myAppWidgetId + "_" + i + ".png";
								}

								file = new File(name);
								i++;
							}
							FileOutputStream out = new FileOutputStream(name);
							mBitmap.compress(Bitmap.CompressFormat.PNG, 90,
									out);
							out.close();

							current_toggle.setUrl_img(Uri.parse(
									"file://" + file.getPath()).toString());

						} catch (Exception e) {
							e.printStackTrace();
						}
						mBitmap.recycle();
						updateOverview();
					}
					// Both branches of the check break here, so a RESULT_OK never falls through
					// into the cancel handling below.
					break;
				} else {
					updateOverview();
					break;
				}
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle != null)
					current_toggle.setUrl_img("");
				updateOverview();
				break;
			}
			break;

		case 11: // shortcut creator picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				((SettingWidgetActivity) getActivity()).closeonpause = false;
				getActivity().startActivityForResult(data, 12);
				getActivity().overridePendingTransition(R.anim.anim_in,
						R.anim.anim_out);
				break;
			case Activity.RESULT_CANCELED:
			default:
				// An existing toggle that already has a target keeps it on cancel; only a toggle
				// with no infos1 yet is removed.
				if (current_toggle.getInfos1().equals(""))
					toggles.remove(current_toggle);
				break;
			}
			break;
		case 12: // shortcut created
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = (Intent)data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				
				// The quick-contact action is rewritten to the plain view action in the stored
				// intent URI.
				String appUri = intent.toUri(0).replaceAll("com.android.contacts.action.QUICK_CONTACT", "android.intent.action.VIEW");
				current_toggle.setCustom_text(getFriendlyShortcutName(intent));
				current_toggle.setInfos1(appUri);
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle.getInfos1().equals(""))
					toggles.remove(current_toggle);
				break;
			}
			break;
		case 9: // action picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				current_toggle.setInfos1(data.getAction());
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				if (current_toggle.getInfos1().equals(""))
					toggles.remove(current_toggle);
				break;
			}
			break;

		case 2: // bookmark picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras();
				String label = (String) extras.get("book_title");
				String url = (String) extras.get("book_url");
				String url_icon = (String) extras.get("book_icon");
				// A missing bookmark icon is stored as an empty string, not null.
				if (url_icon == null)
					url_icon = "";
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				current_toggle.setStext(label.replace(",", " "));
				current_toggle.setUrl_img(url_icon);
				current_toggle.setWidget_id(myAppWidgetId);
				current_toggle.setInfos1(url);
				current_adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), getString(R.string.book_ok, label),
						1).show();
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 3: // task picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				String task_name = data.getDataString();
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				current_toggle.setStext(task_name);
				current_toggle.setInfos1(task_name);
				current_toggle.setWidget_id(myAppWidgetId);
				current_adapter.notifyDataSetChanged();
				updateOverview();
				Toast.makeText(getActivity(), getString(R.string.contact_choose, task_name),
						1).show();
				break;
			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 1: // contact picked
			switch (resultCode) {
			case Activity.RESULT_OK:
				Uri contactData = data.getData();
				ArrayList<String> numeros = new ArrayList<String>();
				ArrayList<String> email = new ArrayList<String>();
				Cursor c = getActivity().managedQuery(contactData, null, null, null,
						null);
				String name = "";
				// If the contact cursor is empty, the id stays 0 and the name stays empty, and
				// both are still stored on the toggle.
				Long id = Long.parseLong("0");
				if (c.moveToFirst()) {
					name = c.getString(c.getColumnIndexOrThrow(
							ContactsContract.Contacts.DISPLAY_NAME));
					id = c.getLong(c.getColumnIndexOrThrow(
							ContactsContract.Contacts._ID));

					// Récupération des numéros
					if (Integer
							.parseInt(c.getString(c
									.getColumnIndex(
											ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						Cursor pCur = getActivity().getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?",
								new String[] { id + "" }, 
										null);
						while (pCur.moveToNext()) {
							numeros.add(pCur.getString(pCur
									.getColumnIndex(
											ContactsContract.CommonDataKinds.Phone.NUMBER)));
						}
						pCur.close();
					}

					// Récupération des emails
					Cursor pCur = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
							+ " = ?",
							new String[] { id + "" }, 
									null);
					while (pCur.moveToNext()) {
						email.add(pCur.getString(pCur
								.getColumnIndex(
										ContactsContract.CommonDataKinds.Email.DATA)));
					}
					pCur.close();
				}
				c.close();
				Uri uri = Globals.loadContactPhoto(getActivity(), id, 0, 0);
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				if (uri != null)
					current_toggle.setUrl_img(uri.toString());
				current_toggle.setContact_id(id);
				current_toggle.setStext(name.replace(",", " "));
				if (numeros.size() == 0 && email.size() == 0)
					Toast.makeText(getActivity(), getString(R.string.no_numemail, name),
							4000).show();
				else if (numeros.size() == 1 && email.size() == 1) {// On choisi
					// par
					// défaut
					current_toggle.setInfos1(numeros.get(0));
					current_toggle.setInfos2(email.get(0));
					Toast.makeText(getActivity(), getString(R.string.contact_choose, name),
							4000).show();
				} else if (numeros.size() == 0 && email.size() == 1) {
					current_toggle.setInfos2(email.get(0));
					Toast.makeText(getActivity(), getString(R.string.contact_choose, name),
							4000).show();
				} else if (numeros.size() == 1 && email.size() == 0) {
					current_toggle.setInfos1(numeros.get(0));
					Toast.makeText(getActivity(), getString(R.string.contact_choose, name),
							4000).show();
				} else {
					// On demande à choisir
					createContactsNumeroList(name.replace(",", " "), id,
							numeros, email);
					// With several numbers or emails, a choice list is shown and this break skips
					// the adapter refresh and overview update below.
					break;
				}
				current_adapter.notifyDataSetChanged();
				updateOverview();
				break;

			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		case 7: // sound picked
			switch (resultCode) {
			case Activity.RESULT_OK:

				String path = data.getData().getPath();
				current_toggle = current_adapter
						.getItem(current_adapter.getCount() - 1);
				current_toggle.setInfos1(path);
				updateOverview();
				break;
			case Activity.RESULT_CANCELED:
			default:
				toggles.remove(toggles.size() - 1);
				break;
			}
			break;
		default:
			break;
		}
	}

}
