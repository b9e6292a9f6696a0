/*
 * Shows a list of speaker files as title cards, and a tap on a title either opens a copy already
 * saved in the public Downloads folder or offers to download it there. The adapter binds only each
 * file's name. Each view holder's click handler reads the tapped item's id, name, path and type
 * from the adapter's list. That handler writes the static fields filePath, storageFileName and
 * fileTypeForIntent, which the open step and the download dialog's button read later. A download
 * is saved under the same id_name file name that the existence check looks for, so tapping again
 * after it finishes opens the file.
 */
package com.quaverix.rcog.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;
import com.quaverix.rcog.service.LocalUtil;

import java.io.File;
import java.util.List;

/**
 * Adapter for the RecyclerView containing a list of speaker file objects
 * Supply the speaker file objects (LocalVariable.speakerFileObj) to SpeakerFileViewHolder for inflation
 */

class SpeakerFileAdapter  extends RecyclerView.Adapter<SpeakerFileAdapter.SpeakerFileViewHolder> {
    /**
     * Each adapter instance keeps its own list, and its view holders read that list.
     */
    private List<LocalVariable.speakerFileObj> mSpeakerFileObjs;
    /**
     * MIME types sent with ACTION_VIEW; the switch below picks one from the file's type string.
     */
    private static final String pdfFormat = "application/pdf";
    private static final String msWordFormat = "application/msword";
    private static final String msPowerPointFormat = "application/vnd.ms-powerpoint";
    /**
     * Static, so one value is shared by every adapter and holder. Each open attempt resets it to
     * empty, so an unmatched type leaves it empty and is reported as unsupported.
     */
    private static String fileTypeForIntent = "";
    /**
     * Set on each click to fileId + "_" + fileName. For example, id "12" and name "notes.pdf" give
     * "12_notes.pdf". It is the Downloads name that is checked, the download destination and the
     * notification title.
     */
    private static String storageFileName;
    /**
     * Remote location of the last clicked file, with spaces encoded. The dialog's positive button
     * reads it when pressed.
     */
    private static String filePath;
    SpeakerFileAdapter(List<LocalVariable.speakerFileObj> mSpeakerFileObjs){
        this.mSpeakerFileObjs = mSpeakerFileObjs;
    }

    @Override
    public int getItemCount(){
        // A null list yields zero rows instead of a failure.
        return mSpeakerFileObjs != null ?  mSpeakerFileObjs.size() : 0;
    }

    @Override
    public SpeakerFileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speaker_file_cv, viewGroup, false);
        return new SpeakerFileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SpeakerFileViewHolder personalViewHolder, int position){
        // Only the name is bound; the click handler looks up the other fields by adapter position.
        personalViewHolder.speakerFileTitle.setText(mSpeakerFileObjs.get(position).speakerFileName);
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only or missing storage returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean checkFileAvailability(String fileName) {
        boolean isDownloaded = false;
        // Looks only in the public Downloads folder, the same place the download request saves to.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        if (file.exists()) {
            isDownloaded = true;
        }
        return isDownloaded;
    }
    /**
     * Non-static inner class, so its listeners can read the enclosing adapter's list.
     */
    class SpeakerFileViewHolder extends RecyclerView.ViewHolder {
        final TextView speakerFileTitle;

        final Context mContext;
        SpeakerFileViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            speakerFileTitle = (TextView) itemView.findViewById(R.id.speaker_file_title);

            speakerFileTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(mContext,mContext.getString(R.string.long_click_session_link),Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            speakerFileTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fileId = mSpeakerFileObjs.get(getAdapterPosition()).speakerFileId;
                    String fileName = mSpeakerFileObjs.get(getAdapterPosition()).speakerFileName;
                    filePath = mSpeakerFileObjs.get(getAdapterPosition()).speakerFilePath;
                    // Only spaces are encoded, so "a b.pdf" becomes "a%20b.pdf" before Uri.parse
                    // uses it.
                    filePath = filePath.replaceAll(" ", "%20");
                    storageFileName = fileId + "_" + fileName;
                    String fileType = mSpeakerFileObjs.get(getAdapterPosition()).speakerFileType;
                    boolean isDownloaded = false;
                    // With no writable storage, isDownloaded stays false and the download dialog
                    // is shown instead.
                    if(isExternalStorageWritable()) {
                        isDownloaded = checkFileAvailability(storageFileName);
                    }


                    if(isDownloaded) {
                        fileTypeForIntent = "";
                        Intent startIntent = new Intent(Intent.ACTION_VIEW);
                        // Matching is case-sensitive, so "pdf" and "PDF" map to PDF but "PPT"
                        // falls to default.
                        switch (fileType) {
                            case "pdf":
                            case "PDF":
                                startIntent.setType(pdfFormat);
                                fileTypeForIntent = pdfFormat;
                                break;
                            case "ppt":
                            case "pptx":
                                startIntent.setType(msPowerPointFormat);
                                fileTypeForIntent = msPowerPointFormat;
                                break;
                            case "doc":
                            case "docx":
                                startIntent.setType(msWordFormat);
                                fileTypeForIntent = msWordFormat;
                                break;
                            default:
                                break;
                        }
                        if (!fileTypeForIntent.equals("")) {
                            // Opens only when at least one activity handles ACTION_VIEW for this
                            // MIME type, because startActivity throws when no activity matches.
                            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(startIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (list.size() > 0) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // A file URI pointing to the same Downloads path that the
                                // existence check found.
                                Uri uri = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFileName));
                                intent.setDataAndType(uri, fileTypeForIntent);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The file is not saved locally, so the user confirms before any network
                        // use.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.confirm_download_caption))
                                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // With no network, pressing the button does nothing and
                                        // shows no message.
                                        if(LocalUtil.isNetworkAvailable(mContext)) {
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
                                            request.setTitle(storageFileName);
                                            request.allowScanningByMediaScanner();
                                            // The notification stays visible after the download
                                            // completes.
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            // Saves under storageFileName so a later tap finds the
                                            // file and opens it.
                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storageFileName);
                                            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                            // enqueue only queues the download with the system
                                            // service; the file can be opened by tapping again
                                            // once it finishes.
                                            manager.enqueue(request);
                                        }
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                                    // Pressing it only closes the dialog.
                                    public void onClick(DialogInterface dialog, int which) {
                                        // User cancelled the dialog
                                    }
                                });
                        // Create the AlertDialog object
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }

    }
}
