package de.almedex.forstas.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog to pick a file to load or to name a file to save. Lists the folders and the files one of
 * the filters lets through (FileUtils.accept); ".." goes up one folder. OK hands folder + name to
 * the listener.
 */
public class FileSelector {

    private final Activity mActivity;
    private final OnHandleFileListener mListener;
    private final String[] mFilters;
    private final Dialog mDialog;
    private final TextView tvPath;
    private final ListView lvFiles;
    private final EditText etFileName;
    private File mDirectory;

    public FileSelector(Activity activity, FileOperation operation, OnHandleFileListener listener,
                        String[] filters, String fileName, String directory) {
        mActivity = activity;
        mListener = listener;
        mFilters = filters;

        mDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mDialog.setContentView(R.layout.file_selector);
        mDialog.setTitle(operation == FileOperation.SAVE ? "Datei speichern" : "Datei laden");
        tvPath = (TextView) mDialog.findViewById(R.id.tvFilePath);
        lvFiles = (ListView) mDialog.findViewById(R.id.lvFiles);
        etFileName = (EditText) mDialog.findViewById(R.id.etFileName);
        etFileName.setText(fileName);
        // Loading takes the name of a tapped file only.
        etFileName.setEnabled(operation == FileOperation.SAVE);

        lvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String sName = (String) parent.getItemAtPosition(position);
                // Loading: a name tapped in one folder does not carry over into another.
                if (operation == FileOperation.LOAD) etFileName.setText("");
                if (sName.equals("..")) {
                    showDirectory(mDirectory.getParentFile());
                } else if (sName.endsWith("/")) {
                    showDirectory(new File(mDirectory, sName.substring(0, sName.length() - 1)));
                } else {
                    etFileName.setText(sName);
                }
            }
        });

        ((Button) mDialog.findViewById(R.id.btnFileOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sName = etFileName.getText().toString().trim();
                if (sName.isEmpty()) return;
                mDialog.dismiss();
                mListener.handleFile(new File(mDirectory, sName).getAbsolutePath());
            }
        });

        ((Button) mDialog.findViewById(R.id.btnFileAbbrechen)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        if (directory == null || !new File(directory).isDirectory())
            showDirectory(Environment.getExternalStorageDirectory());
        else
            showDirectory(new File(directory));
    }

    public void show() {
        mDialog.show();
    }

    private void showDirectory(File dir) {
        mDirectory = dir;
        tvPath.setText(dir.getAbsolutePath());
        ArrayList<String> folders = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    folders.add(f.getName() + "/");
                } else {
                    for (String filter : mFilters) {
                        if (FileUtils.accept(f, filter)) {
                            files.add(f.getName());
                            break;
                        }
                    }
                }
            }
        }
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(files, String.CASE_INSENSITIVE_ORDER);
        if (dir.getParentFile() != null) folders.add(0, "..");
        folders.addAll(files);
        lvFiles.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, folders));
    }
}
