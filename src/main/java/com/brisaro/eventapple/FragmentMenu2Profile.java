/*
 * Shows and edits the signed-in user's profile: onCreateView fills the form from MyAccount, and
 * onClick either saves the form, opens an image picker or opens a date picker. On save, fields are
 * checked in a fixed order, stored through MyAccount setters, then read back into a JSON object
 * posted to update_visitor.php. A picked image goes through onActivityResult, which turns it into
 * a local file path in filePath (cropping first on older Android). imageUploadImageFile then
 * uploads that file on a background thread, and after a three second timer shows the new URL and
 * keeps it in profile_picture, which the next save sends. The nested DatePickerFragment writes the
 * chosen date into the static date TextView, and the save reads it from there.
 */
package com.brisaro.eventapple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brisaro.eventapple.helper.CircleTransform;
import com.brisaro.eventapple.helper.JsonReadTaskBase;
import com.brisaro.eventapple.helper.JsonReadTaskListener;
import com.brisaro.eventapple.helper.UploadImageFile;
import com.brisaro.eventapple.helper.Util;
import com.brisaro.eventapple.model.MyAccount;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Fields such as profile_picture, filePath and uploadFileName carry state between the picker
 * callbacks, the upload thread and the next save, so the order in which those methods run decides
 * what gets sent.
 */
@SuppressLint("NewApi") public class FragmentMenu2Profile extends Fragment implements View.OnClickListener {
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * The section number is only put into the fragment's arguments under ARG_SECTION_NUMBER.
	 */
	public static FragmentMenu2Profile newInstance(int sectionNumber) {
		FragmentMenu2Profile fragment = new FragmentMenu2Profile();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private ImageView imageProfilePicture;
	private Button buttonProfileSave;
	private EditText editTextProfileFullName;
	private EditText editTextProfileEmail;
	private EditText editTextProfileCompany;
	/**
	 * Static so the static nested DatePickerFragment can write the picked date into it; it always
	 * points at the view from the most recent onCreateView.
	 */
	public static TextView editTextProfileFullNameDateOfBirth;
	private Spinner spinnerGender;
	/**
	 * onActivityResult tells which picker or crop result came back by these request codes.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	public static final int GALLERY_KITKAT_INTENT_CALLED = 4;
	private ProgressDialog progress;
	/**
	 * Image URL sent on save; it starts as the stored image and is replaced only when an upload's
	 * timer finishes.
	 */
	private String profile_picture = "";
	private MyAccount myAccount;
	/**
	 * Name and folder of the picked or cropped file; createNewFile and the picker branches of
	 * onActivityResult overwrite them, and filePath is built from them.
	 */
	private String uploadFileName = "";
	private String uploadFilePath = "/storage/emulated/0/Pictures/";
	private EditText editTextProfilePosition;
	private EditText editTextProfilePhone;
	private Dialog dialog;
	/**
	 * Local file that imageUploadImageFile sends; every branch sets it just before calling that
	 * method.
	 */
	private String filePath;
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Util.klavyeYokEt(getActivity(), buttonProfileSave);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_activity_home_menu2_profile, container, false);
		
		// A new MyAccount is made per view; every value below is read through its getters with the
		// activity passed in.
		myAccount = new MyAccount();
		
		imageProfilePicture = (ImageView) rootView.findViewById(R.id.imageProfilePicture);
		imageProfilePicture.setOnClickListener(this);
		
		editTextProfileFullName = (EditText) rootView.findViewById(R.id.editTextProfileFullName);
		editTextProfileEmail = (EditText) rootView.findViewById(R.id.editTextProfileEmail);
		editTextProfilePhone = (EditText) rootView.findViewById(R.id.editTextProfilePhone);
		editTextProfilePosition = (EditText) rootView.findViewById(R.id.editTextProfilePosition);
		editTextProfileCompany = (EditText) rootView.findViewById(R.id.editTextProfileCompany);
		editTextProfileFullNameDateOfBirth = (TextView) rootView.findViewById(R.id.editTextProfileFullNameDateOfBirth);
		editTextProfileFullNameDateOfBirth.setOnClickListener(this);
		spinnerGender = (Spinner) rootView.findViewById(R.id.spinnerGender);
		
		// "" and "F" both select position 0 and "M" selects 1; any other stored value leaves the
		// spinner where the layout put it. Save reverses this by taking the first letter of the
		// selected array entry.
		if (myAccount.getGender(getActivity()).equals("")) {
			spinnerGender.setSelection(0);
		} else if (myAccount.getGender(getActivity()).equals("F")) {
			spinnerGender.setSelection(0);
		} else if (myAccount.getGender(getActivity()).equals("M")) {
			spinnerGender.setSelection(1);
		}
		
		// With no stored date the placeholder string is shown, and save refuses to go on while
		// that placeholder is still the text.
		if (myAccount.getDate_of_birth(getActivity()).equals("")) {
			editTextProfileFullNameDateOfBirth.setText(getResources().getString(R.string.date_of_birth));
		} else {
			editTextProfileFullNameDateOfBirth.setText(myAccount.getDate_of_birth(getActivity()));
		}
		
		buttonProfileSave = (Button) rootView.findViewById(R.id.buttonProfileSave);
		buttonProfileSave.setOnClickListener(this);
		
		String fullName = myAccount.getFullName(getActivity());
		editTextProfileFullName.setText(fullName);
		editTextProfileCompany.setText(myAccount.getCompany(getActivity()));
		editTextProfilePosition.setText(myAccount.getPosition(getActivity()));
		editTextProfileEmail.setText(myAccount.getEmail(getActivity()));
		editTextProfilePhone.setText(myAccount.getPhone(getActivity()));
		
		// Any exception from reading or loading the picture is caught, so the form is still
		// returned without an image.
		try {
			profile_picture = myAccount.getImage(getActivity());
			if (myAccount.getImage(getActivity()) != null) {
				Picasso.with(getActivity())
				.load(profile_picture)
				.placeholder(R.drawable.com_facebook_profile_picture_blank_square)
				.transform(new CircleTransform()).into(imageProfilePicture);
			}
		} catch (Exception e) {
		}
		
		// Each call builds a fresh Typeface from the asset; the full-name, position, company,
		// email, phone and date fields use the regular face and the button the bold one.
		editTextProfileFullName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		editTextProfilePosition.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		editTextProfileCompany.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		editTextProfileEmail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		editTextProfilePhone.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		editTextProfileFullNameDateOfBirth.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans-regular.ttf"));
		buttonProfileSave.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/bentonsans_bold.ttf"));
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
        int id = v.getId();
        switch (id) {
		// The image URL is stored before any check, so it is kept even when validation then fails.
		// Checks run in order name, two words, email, phone, company, position, date, and each
		// field is stored as soon as it passes, so a failed save can leave earlier fields already
		// stored.
		case R.id.buttonProfileSave:
			myAccount.setImage(getActivity(), profile_picture);
			// This test uses the untrimmed text, so a name of only spaces passes here, trims to ""
			// and splits to one element, giving error_3 below.
			if (!editTextProfileFullName.getText().toString().equals("")) {
				// The first word is the name and the rest the surname, so "Ann Marie Lee" gives name
				// "Ann" and surname "Marie Lee".
				String[] split = editTextProfileFullName.getText().toString().trim().split("\\s+", 2);
				// One word, such as "Ann", gives a single element and shows error_3.
				if (split.length > 1) {
					myAccount.setName(getActivity(), split[0]);
					myAccount.setSurname(getActivity(), split[1]);
					if (!editTextProfileEmail.getText().toString().equals("")) {
						myAccount.setEmail(getActivity(), editTextProfileEmail.getText().toString());
						if (!editTextProfilePhone.getText().toString().equals("")) {
							myAccount.setPhone(getActivity(), editTextProfilePhone.getText().toString());
							if (!editTextProfileCompany.getText().toString().equals("")) {
								myAccount.setCompany(getActivity(), editTextProfileCompany.getText().toString());
								if (!editTextProfilePosition.getText().toString().equals("")) {
									myAccount.setPosition(getActivity(), editTextProfilePosition.getText().toString());
									if (!editTextProfileFullNameDateOfBirth.getText().toString().equals(getResources().getString(R.string.date_of_birth))) {
										// The gender code is the first character of the chosen
										// gender array entry, so an entry starting with "M" stores
										// "M" and matches the check in onCreateView.
										myAccount.setGender(getActivity(), getActivity().getResources().getStringArray(R.array.array_gender)[spinnerGender.getSelectedItemPosition()].substring(0, 1));
										myAccount.setDate_of_birth(getActivity(), editTextProfileFullNameDateOfBirth.getText().toString());
										try {
											// The dialog stays up until the callback dismisses it
											// on either the success path or the catch path.
											progress = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.uploading), true);
											
											// Values are read back from MyAccount after the
											// setters above, so the request carries what was just
											// stored; date_of_registration is always empty, and a
											// null password becomes the text "null" through the
											// string concatenation.
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("id", myAccount.getId(getActivity()));
											jsonObject.put("company", myAccount.getCompany(getActivity()));
											jsonObject.put("position", myAccount.getPosition(getActivity()));
											jsonObject.put("name", myAccount.getName(getActivity()));
											jsonObject.put("surname", myAccount.getSurname(getActivity()));
											jsonObject.put("image", myAccount.getImage(getActivity()));
											jsonObject.put("email", myAccount.getEmail(getActivity()));
											jsonObject.put("gender", myAccount.getGender(getActivity()));
											jsonObject.put("date_of_birth", myAccount.getDate_of_birth(getActivity()));
											jsonObject.put("date_of_registration", "");
											jsonObject.put("device_info", Util.getDeviceInformation());
											jsonObject.put("password", "" + myAccount.getPassword(getActivity()));
											jsonObject.put("connect_type", myAccount.getConnect_type(getActivity()));
											jsonObject.put("social_app_id", myAccount.getSocial_app_id(getActivity()));
											jsonObject.put("phone", myAccount.getPhone(getActivity()));
					
											// JsonReadTaskBase posts the JSON and hands the
											// response text to successCallBack.
											JsonReadTaskBase jsonReadTaskBase = new JsonReadTaskBase(jsonObject);
											jsonReadTaskBase.setJsonReadTaskListener(new JsonReadTaskListener() {
												@Override
												public void successCallBack(String jsonResult) {
													try {
														JSONObject json = new JSONObject(jsonResult);
														// getInt throws if "success" is missing or not
														// numeric; the catch then closes the dialog.
														String success = json.getInt("success") + "";
														progress.dismiss();
														// An integer 1 becomes "1"; any other value only
														// closes the dialog with no message.
														if (success.equals("1")) {
															Toast.makeText(getActivity(), "success", Toast.LENGTH_SHORT).show();
															Util.klavyeYokEt(getActivity(), buttonProfileSave);
														}
													} catch (Exception e) {
														progress.dismiss();
														Toast.makeText(getActivity(), "error : " + e, Toast.LENGTH_SHORT).show();
													}
												}
											});
											// The endpoint is the base URL string resource with
											// "update_visitor.php" appended.
											jsonReadTaskBase.execute(getResources().getString(R.string.lk_web_service_url_base) + "update_visitor.php");
										} catch (Exception e) {
											
										}
									} else {
										Toast.makeText(getActivity(), getResources().getString(R.string.error_10), Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(getActivity(), getResources().getString(R.string.error_8), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(getActivity(), getResources().getString(R.string.error_9), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), getResources().getString(R.string.error_7), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(), getResources().getString(R.string.error_4), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), getResources().getString(R.string.error_3), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.error_2), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imageProfilePicture:
			openGallery();
			break;
		case R.id.editTextProfileFullNameDateOfBirth:
			// The picker opens at the stored date, not at the text on screen, so a date picked but
			// not yet saved is not shown again.
			try {
				if (myAccount.getDate_of_birth(getActivity()).equals(getResources().getString(R.string.date_of_birth))) {
					Calendar calendar = Calendar.getInstance();
					// Calendar.MONTH is 0-based, so a month index of 2 becomes 3 here, and
					// DatePickerFragment subtracts 1 again before giving it to the dialog.
					String[] split = (calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)).split("-");
					DialogFragment newFragment = new DatePickerFragment(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
				    newFragment.show(getFragmentManager(), "datePicker");
				} else if (myAccount.getDate_of_birth(getActivity()).equals("")) {
					Calendar calendar = Calendar.getInstance();
					String[] split = (calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)).split("-");
					DialogFragment newFragment = new DatePickerFragment(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
				    newFragment.show(getFragmentManager(), "datePicker");
				} else {
					// stored dates may use "-" or the "/" written by the picker
					String[] split = myAccount.getDate_of_birth(getActivity()).split("[-/]");
					// A stored date that does not split into three numbers throws and is caught
					// below, so no picker opens.
					DialogFragment newFragment = new DatePickerFragment(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
				    newFragment.show(getFragmentManager(), "datePicker");
				}
			} catch (Exception e) {
			}
			break;
		}
    }
	
	/**
	 * Before KitKat any image type goes through GET_CONTENT and comes back as
	 * REQUEST_CODE_GALLERY, which leads to a crop; from KitKat on, only JPEG documents are offered
	 * and they come back as GALLERY_KITKAT_INTENT_CALLED, which uploads without cropping.
	 */
	private void openGallery() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
		if (currentapiVersion < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_CODE_GALLERY);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

		    intent.addCategory(Intent.CATEGORY_OPENABLE);

		    intent.setType("image/jpeg");
		    startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
		}
	}
	
	/**
	 * Must be called on the UI thread, since the dialog is shown here before the worker thread
	 * starts; the dialog is handed to UploadImageFile.
	 */
	private void imageUploadImageFile() {
		dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.uploading), true);

		new Thread(new Runnable() {
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.uploading_started), Toast.LENGTH_SHORT).show();
					}
				});
				UploadImageFile uploader = new UploadImageFile(getActivity(), dialog);


				// The remote name is the device's ANDROID_ID followed by the current time in
				// milliseconds, and the same name builds the URL loaded after upload.
				final String image_name = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + new Date().getTime();
				
				try {
					// The file at filePath is sent as part "image" with type image/jpeg into the
					// "smart_event/profile" folder.
					uploader.multipartRequest(getResources().getString(R.string.lk_parse_app_id), filePath, image_name + ".jpg", "smart_event/profile", "image", "image/jpeg");
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Only onFinish does work, so this just waits three seconds after the
							// request returns before loading the new image.
							new CountDownTimer(3000, 1000) {
								public void onTick(long millisUntilFinished) {
								}
								
								public void onFinish() {
									// The user may have left the screen meanwhile.
									if (!isAdded()) {
										return;
									}
									Picasso
									.with(getActivity())
									.load(getResources().getString(R.string.lk_profile_image_url_base) + image_name + ".jpg")
									.resize(300, 300)
									.transform(new CircleTransform())
									.into(imageProfilePicture);
									
									// profile_picture changes only here, so a save pressed before
									// the timer ends still sends the previous URL.
									profile_picture = getResources().getString(R.string.lk_profile_image_url_base) + image_name + ".jpg";
								}
							}.start();
						}
					});
				} catch (final Exception e) {
					dialog.dismiss();
					// The error message is only posted while the fragment is still attached, since
					// getActivity() would otherwise be null.
					if (isAdded()) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "error : " + e, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * Asks a crop activity for a square 120 by 120 image written to a new file; createNewFile sets
	 * uploadFileName to that file's name, which the REQUEST_CODE_CROP_IMAGE branch later uses to
	 * find the result.
	 */
	public void cropCapturedImage(Uri picUri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(picUri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 120);
		cropIntent.putExtra("outputY", 120);

		cropIntent.putExtra("return-data", true);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createNewFile("CROP_")));

		startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
	}
	
	/**
	 * A null or empty prefix becomes "IMG_"; the file is named prefix plus the current
	 * milliseconds plus ".jpg", for example "CROP_" gives "CROP_<millis>.jpg" in the mypics
	 * folder.
	 */
	private File createNewFile(String prefix) {
		if (prefix == null || "".equalsIgnoreCase(prefix)) {
			prefix = "IMG_";
		}
		File newDirectory = new File(Environment.getExternalStorageDirectory()+"/mypics/");
		if(!newDirectory.exists()){
			// mkdir creates only the last folder, which sits directly under the external storage
			// root.
			newDirectory.mkdir();
		}
		File file = new File(newDirectory,(prefix+System.currentTimeMillis()+".jpg"));
		uploadFileName = file.getName();
		// A file of the same name is deleted and recreated empty; a new name is returned without
		// creating the file.
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	/**
	 * Chooses the external image table when external storage is mounted, and the internal one
	 * otherwise.
	 */
	private Uri getUri() {
		String state = Environment.getExternalStorageState();
		if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		return MediaStore.Images.Media.INTERNAL_CONTENT_URI;

	}
	/**
	 * Results that are not RESULT_OK or carry no data are ignored; any exception in the branches,
	 * such as a null cursor, is caught and ends handling silently.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			String[] projection;
			Cursor cursor;
			String picturePath = "";
			Uri originalUri = null;
			
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				} else {
					projection = new String[] { MediaStore.Images.Media.DATA };
					switch (requestCode) {
					// Reads the file path from the DATA column of the first row, splits it into
					// name and folder, then sends that file to the crop step.
					case REQUEST_CODE_GALLERY:
						originalUri = data.getData();
						cursor = getActivity().getContentResolver().query(originalUri, projection, null, null, null);
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(projection[0]);
						try {
							picturePath = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}

						File file = new File(picturePath);
						uploadFileName = file.getName();
						uploadFilePath = file.getParent() + "/";

						cropCapturedImage(Uri.fromFile(new File(uploadFilePath + uploadFileName)));
						break;
					// The cropped file lives in the mypics folder under the name createNewFile
					// stored in uploadFileName.
					case REQUEST_CODE_CROP_IMAGE:
						filePath = Environment.getExternalStorageDirectory()+"/mypics/"+uploadFileName;
						imageUploadImageFile();
						break;
					case GALLERY_KITKAT_INTENT_CALLED:
						originalUri = data.getData();
						// Only the media provider's document ids are media store ids. A document of
						// another provider (downloads, cloud) is copied out of its own stream.
						if (!"com.android.providers.media.documents".equals(originalUri.getAuthority())) {
							// Every non-media pick is copied into the same cache file, so each
							// pick replaces the previous copy.
							File copy = new File(getActivity().getCacheDir(), "picked.jpg");
							InputStream in = getActivity().getContentResolver().openInputStream(originalUri);
							OutputStream out = new FileOutputStream(copy);
							byte[] buffer = new byte[4096];
							// Copies 4096 bytes at a time until read returns -1 at end of stream.
							for (int n; (n = in.read(buffer)) != -1;)
								out.write(buffer, 0, n);
							in.close();
							out.close();
							filePath = copy.getPath();
							imageUploadImageFile();
							break;
						}
						// A media document id such as "image:42" splits on ":" into the type and
						// "42", and that number is matched against the _ID column.
						String wholeID = DocumentsContract.getDocumentId(data.getData());

			            String id = wholeID.split(":")[1];

			            String sel = MediaStore.Images.Media._ID + "=?";

			            cursor = getActivity().getContentResolver().
			                              query(getUri(), 
			                                       projection, 
			                                       sel, 
			                                       new String[]{ id }, null);

			            // Without a cursor the URI's own path is used; a cursor with no rows
			            // leaves picturePath empty.
			            if (cursor != null) {
			                int columnIndex1 = cursor.getColumnIndexOrThrow(projection[0]);
			                if (cursor.moveToFirst()) {
			                    picturePath = cursor.getString(columnIndex1);
			                }
			                cursor.close();
			            }
			            else {
			            	picturePath = originalUri.getPath();
			            }
						file = new File(picturePath);
						uploadFileName = file.getName();
						uploadFilePath = file.getParent() + "/";
						// Rebuilding the path from folder and name gives the same path the query
						// returned.
						filePath = uploadFilePath + uploadFileName;
						imageUploadImageFile();
						break;
					default:
						break;
					}
					// Reached only for an OK result with data that did not throw first.
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Holds a 1-based month; a zero year, month or day means unset, so each falls back separately
	 * to today's value.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private int year;
        private int month;
        private int day;
        // The framework re-creates the fragment through this one; the dialog keeps its own date.
        public DatePickerFragment() {
        }
        /**
         * month is 1-based, as built in onClick.
         */
        public DatePickerFragment(int year, int month, int day) {
        	this.year = year;
        	this.month = month;
        	this.day = day;
        }
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // month is 1-based here; 0 falls back to the current date
            int y = year == 0 ? c.get(Calendar.YEAR) : year;
            // A stored month of 3 becomes dialog month 2; an unset month uses Calendar.MONTH,
            // which is already 0-based.
            int m = month == 0 ? c.get(Calendar.MONTH) : (month-1);
            int d = day == 0 ? c.get(Calendar.DAY_OF_MONTH) : day;
            
            return new DatePickerDialog(getActivity(), this, y, m, d);
        }

		@Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
			// The dialog month is 0-based, so month+1 writes the 1-based form "year/month/day",
			// which onClick later splits on "/" and save stores as it stands.
			editTextProfileFullNameDateOfBirth.setText(year + "/" + (month+1) + "/" + day);
        }
    }
}
