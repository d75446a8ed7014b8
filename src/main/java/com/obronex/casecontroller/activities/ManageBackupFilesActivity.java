/*
 * Keeps .cbk settings backups in an app-private backup directory alongside a JSON index of
 * CdfBackupFileInfo entries, and lets the user list, import, rename, delete and create them. Each
 * change to the files also rewrites the index, and index entries are matched to files by base
 * name. A new backup starts in startBackupTransfer, which fills requestedIds and registers this
 * activity as a connection listener. onResponse then gathers values into parameterValues until
 * every requested id is present, writes the file and the index, and refreshes the list. Edit mode
 * is one flag mirrored into the adapter and the toolbar buttons.
 */
package com.obronex.casecontroller.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.eventlog.BackupFilesAdapter;
import app.analytics.LogCategory;
import app.casecontroller.Connection;
import app.casecontroller.ParameterId;
import app.cache.request.DemoConnection;
import protocol.request.ReadParameterValuesRequest;
import protocol.response.DeviceMessage;
import protocol.response.ParameterListResponse;
import rpc.message.payload.ParameterValue;
import app.tracking.AnalyticsLogger;
import app.ui.listeners.BackupFileComparator;
import app.ui.listeners.BackupFileNameDialogClickListener;
import app.ui.listeners.DismissAndDelayListener;
import app.ui.listeners.ManageBackupClickListener;
import app.ui.listeners.ManageBackupFilesEditModeListener;
import app.ui.listeners.ManageBackupFilesSaveListener;
import app.ui.listeners.ManageBackupHideProgressRunnable;
import app.ui.listeners.ManageBackupDoneClickListener;
import app.ui.listeners.ToolbarActivity;
import app.ui.listeners.UpdateBackupListTask;
import app.util.AppHelper;

import com.obronex.akconnect.R;
import com.obronex.casecontroller.communication.backup.BackupFile;
import com.obronex.casecontroller.communication.backup.CdfBackupFileInfo;
import com.obronex.casecontroller.communication.backup.SettingsBck;
import com.obronex.casecontroller.communication.cdf.ControllerDefinitionFile;
import com.obronex.casecontroller.communication.cdf.ParameterDescription;
import com.obronex.casecontroller.utils.App;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ManageBackupFilesActivity
		extends ToolbarActivity
		implements Connection.Listener
{
	/**
	 * Matches a trailing "(N).cbk" and captures N, so uniqueFile can raise the counter, e.g.
	 * "a(2).cbk" becomes "a(3).cbk".
	 */
	public static final Pattern duplicateSuffixPattern = Pattern.compile("\\((\\d+)\\)\\.cbk$");
	public static String backupDirName = "backup";
	public boolean editMode;
	public View spinner;
	public RecyclerView recyclerView;
	public BackupFilesAdapter adapter;
	public String backupName;
	/**
	 * Values gathered across possibly several responses, keyed by parameter id; a later value for
	 * the same id replaces the earlier one.
	 */
	public HashMap<Long, ParameterValue> parameterValues =  new HashMap<>();
	/**
	 * The ids that must all be present in parameterValues before onResponse saves a backup.
	 */
	public Set<Long> requestedIds = new HashSet<>();
	/**
	 * Stays null when there is no connection or only a demo connection; refreshBackupList then
	 * lists every .cbk file without the compatibility filter.
	 */
	public ControllerDefinitionFile controllerDefinition;
	public UUID analyticsSessionId;

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.activity_backup_files);

		showBackButton();
		setTitle(R.string.manage_setting_files_title);

		this.spinner = findViewById(R.id.spinner);

		View transferFromControllerButton = findViewById(R.id.copy_button);
		View transferFromControllerButtonBackground = findViewById(R.id.copy_button_background);

		ConstraintLayout.LayoutParams layoutParams =
				(ConstraintLayout.LayoutParams) transferFromControllerButtonBackground.getLayoutParams();
		layoutParams.bottomMargin = AppHelper.getBottomInset(this);
		transferFromControllerButtonBackground.setLayoutParams(layoutParams);

		// A demo connection counts as not connected, so it gets neither the transfer button nor
		// filtering.
		boolean isConnected = App.getCurrentConnection() != null &&
				!(App.getCurrentConnection() instanceof DemoConnection);
		controllerDefinition = isConnected ? App.getCurrentConnection().getSettings().definitionFile : null;

		transferFromControllerButtonBackground.setVisibility(isConnected ? View.VISIBLE : View.GONE);
		transferFromControllerButton.setVisibility(isConnected ? View.VISIBLE : View.GONE);
		transferFromControllerButton.setOnClickListener(
				new BackupFileNameDialogClickListener(this));

		this.recyclerView = findViewById(R.id.recycler_view);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		this.recyclerView.setItemAnimator(new DefaultItemAnimator());

		// The list's bottom padding is the system inset plus 80dp when the transfer button is
		// shown, so the last row is not hidden under it.
		adapter = new BackupFilesAdapter(
				this,
				AppHelper.getBottomInset(this) + (isConnected ? AppHelper.dpToPx(this, 80.0F) : 0));
		recyclerView.setAdapter(adapter);

		// Imports any file this activity was opened with before the first list refresh in
		// onResume.
		importIntentFile();

		analyticsSessionId = AnalyticsLogger
				.getInstance()
				.startSession(LogCategory.SETTINGS);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AnalyticsLogger.getInstance().endSession(analyticsSessionId);
		// A transfer still running when the screen goes no longer reports to it.
		if (App.getCurrentConnection() != null)
		{
			App.getCurrentConnection().removeListener(this);
		}
	}

	@Override
	public void onError(Connection.ConnectionError error, String details)
	{

	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// importIntentFile reads getIntent(), so the new intent must be stored first or the old
		// one would be imported again.
		setIntent(intent);
		importIntentFile();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		recyclerView.setPadding(0, AppHelper.getTopInset(this), 0, 0);
		refreshBackupList();
	}

	/**
	 * Flips edit mode and animates each bound row: content shifts right 40dp, the delete button
	 * slides from -40dp to 0 and the edit button fades in, or the reverse when leaving.
	 */
	public void toggleEditMode()
	{
		editMode = !editMode;

		for (BackupFilesAdapter.BackupFileHolder holder : adapter.boundHolders)
		{
			ObjectAnimator swipeContentAnim = ObjectAnimator
					.ofFloat(holder.contentView, "translationX", editMode ? AppHelper.dpToPx(this, 40.0F) : 0);
			swipeContentAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			swipeContentAnim.start();

			ObjectAnimator deleteButtonAnim = ObjectAnimator
					.ofFloat(holder.deleteButton, "translationX", editMode ? 0 : AppHelper.dpToPx(this, 40.0F) * -1);
			deleteButtonAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			deleteButtonAnim.start();

			ObjectAnimator editButtonAnim = ObjectAnimator.ofFloat(holder.editButton, "alpha", editMode ? 1 : 0);
			editButtonAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			editButtonAnim.start();

			// Buttons are made visible only on entry; on exit they are only faded and slid away,
			// and stay visible.
			if (editMode)
			{
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.editButton.setVisibility(View.VISIBLE);
			}
		}

		// Rows bound later read this flag to match the mode.
		adapter.editing = editMode;
		showRightTextButton(
				R.layout.toolbar_right_text_button,
				getString(
						editMode ? R.string.manage_setting_files_done_button : R.string.manage_setting_files_edit_button),
				new ManageBackupFilesEditModeListener(this));
		// In edit mode the toolbar's left button is cleared so back is unavailable until Done;
		// leaving restores it.
		if (editMode)
		{
			View view = findViewById(R.id.toolbar);

			if (view != null)
			{
				LinearLayout leftButtonLayout = view.findViewById(R.id.left_button);
				leftButtonLayout.removeAllViews();
				leftButtonLayout.setOnClickListener(null);
			}
		}
		else
		{
			showBackButton();
		}

	}

	/**
	 * Deletes the file, updates the toolbar for the remaining item count, then removes the
	 * matching index entry.
	 */
	public void removeBackupFile(String path)
	{
		File file = new File(path);
		if (file.exists() && file.isFile())
		{
			file.delete();
		}

		// With more than one item the Done button stays; otherwise edit mode ends and the right
		// button is removed.
		if (adapter.getItemCount() > 1)
		{
			showRightTextButton(
					R.layout.toolbar_right_text_button,
					getString(R.string.manage_setting_files_done_button),
					new ManageBackupDoneClickListener(this));
		}
		else
		{
			editMode = false;
			adapter.editing = false;
			attachRightView(null);
			showBackButton();
		}

		CdfBackupFileInfo[] backupFileInfos = loadBackupFileInfos();
		CdfBackupFileInfo matchingInfo = null;
		for (CdfBackupFileInfo info : backupFileInfos)
		{
			// The base name is everything before the last dot and is compared case-insensitively;
			// the first matching entry wins.
			String baseName = file.getName().substring(0, file.getName().lastIndexOf('.'));
			if (baseName != null && baseName.equalsIgnoreCase(info.getName()))
			{
				matchingInfo = info;
				break;
			}
		}

		if(matchingInfo != null)
		{
			// Builds a copy one entry shorter that keeps every entry not equal to the match, then
			// writes it as the whole index.
			CdfBackupFileInfo[] newList = new CdfBackupFileInfo[backupFileInfos.length  - 1];
			int newIndex = 0;
			for (CdfBackupFileInfo info : backupFileInfos)
			{
				if(!info.equals(matchingInfo))
				{
					newList[newIndex] = info;
					newIndex++;
				}
			}
			saveBackupFileInfos(newList);
		}

	}

	/**
	 * Expects a live connection; callers reach it only from the transfer button, which is shown
	 * only when connected.
	 */
	public final void startBackupTransfer(String backupName)
	{
		spinner.setVisibility(View.VISIBLE);
		//Disable button
		attachRightView(null);

		this.backupName = backupName;
		parameterValues.clear();
		requestedIds.clear();
		// fixed parameter ids requested along with the backup parameters
		requestedIds.add(ParameterId.CODE_NO.registerCode);
		requestedIds.add(ParameterId.CONTROLLER_MODEL.registerCode);
		for (ParameterDescription parameterDescription : App
				.getCurrentConnection()
				.getSettings()
				.definitionFile
				.getParametersForBackup())
		{
			requestedIds.add(parameterDescription.getUniqueID());
		}

		// The listener is added before the request is queued so no response arrives unheard.
		App.getCurrentConnection().addListener(this);
		App.getCurrentConnection().enqueueRequests(new ReadParameterValuesRequest(requestedIds));
	}

	/**
	 * Returns an empty array, never null, when the index is missing, empty or fails to read or
	 * parse.
	 */
	public CdfBackupFileInfo[] loadBackupFileInfos()
	{
		CdfBackupFileInfo[] backupInfos = new CdfBackupFileInfo[] { };
		try
		{
			File indexFile = getBackupIndexFile();
			if (indexFile.exists())
			{
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new FileReader(indexFile));
				Type backupInfoArrayType = new TypeToken<CdfBackupFileInfo[]>()
				{
				}.getType();
				backupInfos = gson.fromJson(reader, backupInfoArrayType);
				reader.close();
				// An empty file reads as null.
				if (backupInfos == null)
				{
					backupInfos = new CdfBackupFileInfo[] { };
				}
			}
		}
		catch (IOException | JsonParseException e)
		{
			e.printStackTrace();
		}

		return backupInfos;
	}

	public final String getBackupDirectory()
	{
		// The directory is filesDir/backup, created on first use.
		File backupDir = new File(this.getApplicationContext().getFilesDir() + File.separator + backupDirName);
		if (!backupDir.exists() || !backupDir.isDirectory())
		{
			backupDir.mkdir();
		}
		return backupDir.getAbsolutePath();
	}

	public final File getBackupIndexFile()
	{
		File backupDir = new File(getBackupDirectory());

		if (!backupDir.exists() || !backupDir.isDirectory())
		{
			backupDir.mkdir();
		}

		return new File(backupDir.getPath() + File.separator + "backups.json");
	}

	/**
	 * Needs a dot in the name: "a.cbk" gives "a".
	 */
	public final String stripExtension(File file) {
		return file.getName().substring(0, file.getName().lastIndexOf('.'));
	}

	/**
	 * Recurses until a name that does not exist is found, always placing the result in the backup
	 * directory. Example: "a.cbk" exists, so "a(1).cbk" is tried; if that exists too the pattern
	 * captures 1 and "a(2).cbk" is tried.
	 */
	public final File uniqueFile(File f) {
		if (!f.exists()) {
			return f;
		}
		Matcher m = duplicateSuffixPattern.matcher(f.getName());
		if (m.find()) {
			int num = Integer.parseInt(m.group(1));
			String newName = f.getName().replaceAll(duplicateSuffixPattern.pattern(), new StringBuilder("(")
				.append(num + 1)
				.append(")")
				.append(".cbk").toString());
			return uniqueFile(new File(getBackupDirectory(), newName));
		}
		return uniqueFile(new File(getBackupDirectory(), stripExtension(f) + "(1).cbk"));
	}

	public final void importIntentFile() {
		try {
			Intent intent = getIntent();
			if (intent == null) {
				return;
			}
			Uri uri = intent.getData();
			if (uri == null) {
				return;
			}
			// file: URIs give their name directly; other URIs are asked for their display name, or
			// their title if there is no display name.
			String filename = "file".equals(uri.getScheme()) ? uri.getLastPathSegment() : null;
			String[] projection = {OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.TITLE};
			Cursor cursor = null;
			if (filename == null) {
				cursor = getContentResolver().query(uri, projection, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int indexDisplayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					int indexTitle = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
					if (indexDisplayName >= 0) {
						filename = cursor.getString(indexDisplayName);
					} else if (indexTitle >= 0) {
						filename = cursor.getString(indexTitle);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			// The stream is copied in 4 KB chunks into a unique file so an existing backup is
			// never overwritten.
			InputStream inputStream = getContentResolver().openInputStream(uri);
			if (inputStream == null) {
				return;
			}
			// only the last name part is used, so the copy stays inside the backup directory; a name
			// without an extension gets ".cbk", as the list and the index name expect one
			String name = filename == null ? "unnamed.cbk" : new File(filename).getName();
			File dest = uniqueFile(new File(getBackupDirectory(), name.lastIndexOf('.') < 0 ? name + ".cbk" : name));
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buf = new byte[1024 * 4];
				int len;
				while ((len = inputStream.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.flush();
			} finally {
				inputStream.close();
				out.close();
			}
			// A copy that BackupFile.load cannot read is deleted and no index entry is added.
			BackupFile file = BackupFile.load(dest);
			if (file == null) {
				dest.delete();
				return;
			}
			SettingsBck.Header header = file.getSettingsBck().getHeader();
			CdfBackupFileInfo[] infos = loadBackupFileInfos();
			CdfBackupFileInfo[] newInfos = new CdfBackupFileInfo[infos.length + 1];
			for (int i = 0; i < infos.length; i++) {
				newInfos[i] = infos[i];
			}
			// The new entry takes a random id, the stored base name, the current time and the
			// application id and software version from the file's header.
			newInfos[infos.length] = new CdfBackupFileInfo(
				UUID.randomUUID().toString(),
				stripExtension(dest),
				new Date().getTime(),
				header.getApplicationID(),
				header.getSWVersion()
			);
			saveBackupFileInfos(newInfos);
			refreshBackupList();
		} catch (Exception e) {
			Log.e(AnalyticsLogger.trimTag("ManageBackupFilesActivi"), e.getMessage());
		}
	}

	/**
	 * Asks for confirmation only when the new name hits a different existing file; renaming to the
	 * same name goes straight to applyRename without a list refresh.
	 */
	public void confirmRename(BackupFilesAdapter.BackupFileHolder holder, BackupFilesAdapter.BackupFileEntry model)
	{
		String backupName = holder.nameEdit.getText().toString();
		File newFile = new File(getBackupDirectory(), backupName + ".cbk");
		File oldFile = new File(model.path);

		if (newFile.exists() && !newFile.getPath().equals(oldFile.getPath()))
		{
			Dialog dialog = AppHelper.createConfirmDialog(
					this,
					getString(R.string.dialogs_file_exists_title),
					getString(R.string.dialogs_file_exists_message),
					getString(R.string.dialogs_file_exists_negative_button),
					getString(R.string.dialogs_file_exists_positive_button));
			dialog
					.findViewById(R.id.negative_button)
					.setOnClickListener(new DismissAndDelayListener(this, dialog));
			dialog
					.findViewById(R.id.positive_button)
					.setOnClickListener(new ManageBackupFilesSaveListener(this, holder, model, dialog));
			dialog.show();
		}
		else
		{
			applyRename(holder, model, false);
		}
	}

	/**
	 * Renames the first index entry whose name exactly equals the old name, saves the index, then
	 * renames the file and updates the row's model.
	 */
	public final void applyRename(BackupFilesAdapter.BackupFileHolder holder, BackupFilesAdapter.BackupFileEntry model, boolean refresh)
	{
		String backupName = holder.nameEdit.getText().toString();
		File newFile = new File(getBackupDirectory(), backupName + ".cbk");
		File oldFile = new File(model.path);

		CdfBackupFileInfo[] backupFileInfos = loadBackupFileInfos();

		//Rename backup info
		for (CdfBackupFileInfo info : backupFileInfos)
		{
			if(info.getName().equals(model.name))
			{
				info.setName(backupName);
				break;
			}
		}
		saveBackupFileInfos(backupFileInfos);

		//Rename backup itself
		oldFile.renameTo(newFile);

		adapter.stopEditing(holder);
		adapter.notifyItemChanged(adapter.visibleItems.indexOf(model));
		model.name = holder.nameEdit.getText().toString();
		// The new path keeps the old file's directory and swaps in the new name plus ".cbk".
		model.path = model.path.substring(0, model.path.lastIndexOf(File.separator)) + File.separator + model.name + ".cbk";

		showRightTextButton(
				R.layout.toolbar_right_text_button,
				getString(R.string.manage_setting_files_edit_button),
				new ManageBackupClickListener(this));

		AppHelper.hideKeyboard(this);
		// Expects edit mode to be on, since toggling here is what ends it.
		toggleEditMode();

		if (refresh) {
			refreshBackupList();
		}
	}

	/**
	 * Replaces the whole index file with the array as JSON; returns false if writing fails.
	 */
	public boolean saveBackupFileInfos(CdfBackupFileInfo[] backupFileInfos)
	{

		boolean result = true;
		File file = getBackupIndexFile();
		String json = new Gson().toJson(backupFileInfos);

		try
		{
			FileWriter writer = new FileWriter(file);
			writer.write(json);
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Collects files whose extension is .cbk in any case; with a controller definition set, a file
	 * is kept only if an index entry has exactly its base name and is compatible.
	 */
	public final void refreshBackupList()
	{
		ArrayList<BackupFilesAdapter.BackupFileEntry> results = new ArrayList<>();

		File dir = new File(getBackupDirectory());
		if (dir.exists() && dir.isDirectory())
		{
			for (File file : dir.listFiles())
			{
				int dotIndex = file.getName().lastIndexOf('.');
				if (dotIndex < 0)
				{
					continue;
				}
				String ext = file.getName().substring(dotIndex);
				if (".cbk".toLowerCase().equals(ext.toLowerCase()))
				{
					String fileName = stripExtension(file);
					if (controllerDefinition != null) {
						// The index is reread for each file.
						CdfBackupFileInfo[] infos = loadBackupFileInfos();
						CdfBackupFileInfo info = null;
						for (CdfBackupFileInfo i : infos) {
							if (i.getName() != null && i.getName().equals(fileName)) {
								info = i;
								break;
							}
						}
						if (info == null || !info.isCompatible(controllerDefinition)) {
							continue;
						}
					}
					results.add(new BackupFilesAdapter.BackupFileEntry(fileName, file.getPath(), file.lastModified()));
				}
			}
		}

		Collections.sort(results, BackupFileComparator.INSTANCE);
		// An empty entry is inserted after sorting so it always stays first.
		results.add(0, new BackupFilesAdapter.BackupFileEntry());

		// Posting to the main looper makes the adapter update run on the UI thread whatever thread
		// called this.
		new Handler(Looper.getMainLooper()).post(new UpdateBackupListTask(this, results));
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		AppHelper.hideKeyboard(this);
	}

	@Override
	public void onResponse(DeviceMessage deviceMessage)
	{
		// Other message types are ignored.
		if(deviceMessage instanceof ParameterListResponse)
		{
			ParameterListResponse response = (ParameterListResponse) deviceMessage;

			for (ParameterValue parameterValue : response.values)
			{
				parameterValues.put(parameterValue.parameterId, parameterValue);
			}

			LogCategory analytics = LogCategory.SETTINGS;
			//Check if all parameters received
			boolean received = true;
			for (Long id : requestedIds)
			{
				if(!parameterValues.containsKey(id))
				{
					received = false;
					break;
				}
			}

			// Values may arrive over several responses; the backup is saved only once every
			// requested id is present and the screen is not closing.
			if(received && !isFinishing())
			{
				// The listener is dropped first so later responses cannot start a second save.
				App.getCurrentConnection().removeListener(this);
				try
				{
					BackupFile.save(controllerDefinition, parameterValues, getBackupDirectory(), backupName + ".cbk");

					CdfBackupFileInfo[] backupFileInfos = loadBackupFileInfos();
					CdfBackupFileInfo[] list = new CdfBackupFileInfo[backupFileInfos.length + 1];
					System.arraycopy(backupFileInfos, 0, list, 0, backupFileInfos.length);
					// The index entry is added only after the file saved; if saving throws, no
					// entry is written.
					list[backupFileInfos.length] = new CdfBackupFileInfo(
							UUID.randomUUID().toString(),
							backupName,
							new Date().getTime(),
							controllerDefinition.getAppType(),
							controllerDefinition.getSWVersion());

					saveBackupFileInfos(list);

					AnalyticsLogger.logEvent(
							analytics,
							"Transfer from Controller success",
							null);
				}
				catch (NoSuchAlgorithmException | IOException e)
				{
					Log.e(AnalyticsLogger.trimTag("ManageBackupFilesActivi"), e.getMessage());
					AnalyticsLogger.logEvent(
							analytics,
							"Transfer from Controller fail",
							null);
				}


				// The list refresh and the spinner hiding run on success and on failure alike.
				refreshBackupList();
				spinner.post(new ManageBackupHideProgressRunnable(this));
			}

			return;
		}
	}
}
