/*
 * Lists attachment names in a RecyclerView and, when a name is tapped, either opens the already
 * downloaded file in another app or offers to download it. Each click builds a storage file name
 * from the attachment id, the attachment name and the adapter's type string, then looks for that
 * name in the public Downloads directory. If the file exists and its type is pdf, Word or
 * PowerPoint, it checks that some activity handles that MIME type before launching a view intent
 * on the file, and shows a toast otherwise. If the file is missing, a confirmation dialog enqueues
 * a DownloadManager request that saves under the same name, so a later tap finds it.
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

class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    /**
     * MIME types given to the view intent, picked by the attachment's type string in the click
     * handler.
     */
    private static final String msPowerPointFormat = "application/vnd.ms-powerpoint";
    private static final String msWordFormat = "application/msword";
    private static final String pdfFormat = "application/pdf";

    /**
     * The list and type belong to each adapter instance, so existing view holders keep seeing
     * their own adapter's values.
     */
    private List<LocalVariable.attachmentObj> mAttachmentObjs;
    /**
     * These static fields are shared by every adapter instance: the click handler sets them, and
     * the dialog's download callback reads filePath and storageFileName later, after onClick has
     * already returned.
     */
    private static String fileTypeForIntent = "";
    private static String storageFileName, filePath;
    /**
     * Forms the last part of the storage file name, so the same attachment shown by adapters with
     * different type strings is downloaded and looked up as separate files; id "12", name "Agenda"
     * and type "t" give "12_Agenda_t".
     */
    private String type;

    AttachmentAdapter(List<LocalVariable.attachmentObj> attachmentObjs, String mType) {
        mAttachmentObjs = attachmentObjs;
        type = mType;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return mAttachmentObjs != null ? mAttachmentObjs.size() : 0;
    }

    @Override
    public AttachmentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.speaker_file_cv, viewGroup, false);
        AttachmentAdapter.ViewHolder vh = new AttachmentAdapter.ViewHolder(v);
        return  vh;
    }

    @Override
    public void onBindViewHolder(AttachmentAdapter.ViewHolder personalViewHolder, int position) {
        // Only the title is bound here; id, URL and type are read from the list at click time.
        personalViewHolder.attachlemtTitle.setText(mAttachmentObjs.get(position).attachmentName);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        /** View holder context */
        final Context mContext;
        /** Attachment title view */
        final TextView attachlemtTitle;

        ViewHolder (final View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            attachlemtTitle = (TextView) itemView.findViewById(R.id.speaker_file_title);

            // The listener is attached once per holder and reads getAdapterPosition when clicked,
            // so a recycled holder acts on the row it currently shows.
            attachlemtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** Attachment information captured */
                    String attachID, attachName, attachType;
                    /** Flag for checking the availability of the attachment file */
                    boolean isDownloadFileAvailable = false;

                    /** Get attachment information from attachmentObj */
                    attachID = mAttachmentObjs.get(getAdapterPosition()).id;
                    attachName = mAttachmentObjs.get(getAdapterPosition()).attachmentName;

                    filePath = mAttachmentObjs.get(getAdapterPosition()).attachmentURL;
                    // Spaces are encoded as %20 so the URL can be parsed for the download request;
                    // no other character is changed, e.g. "a b.pdf" becomes "a%20b.pdf".
                    filePath = filePath.replaceAll(" ", "%20");

                    // The raw attachment name is used with no extension added; the download is
                    // saved and later looked up under exactly this name.
                    storageFileName = attachID + "_" + attachName + "_" + type;
                    attachType = mAttachmentObjs.get(getAdapterPosition()).attachmentType;

                    // When external storage is not mounted the file is treated as missing and the
                    // download dialog is shown.
                    if(isExternalStorageWritable()){
                        isDownloadFileAvailable = checkFileAvailability(storageFileName);
                    }

                    /** Check file availability first */
                    if(isDownloadFileAvailable){
                        // Reset on every click so a MIME type from an earlier click cannot carry
                        // over; a type that matches no case leaves it empty and leads to the
                        // toast.
                        fileTypeForIntent = "";

                        Intent startIntent = new Intent(Intent.ACTION_VIEW);
                        /** Check file type */
                        switch (attachType){
                            case "pdf":
                            case "PDF":
                                startIntent.setType(pdfFormat);
                                fileTypeForIntent = pdfFormat;
                                break;
                            case "doc":
                            case "docx":
                                startIntent.setType(msWordFormat);
                                fileTypeForIntent = msWordFormat;
                                break;
                            case "pptx":
                            case "ppt":
                                startIntent.setType(msPowerPointFormat);
                                fileTypeForIntent = msPowerPointFormat;
                                break;
                        }

                        if(!fileTypeForIntent.equals("")){
                            /**
                             * Ensure there are app(s) available to handle this request,
                             * alert the user if none is available
                             */
                            List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities
                                    (startIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            // The handler query uses startIntent, which carries only the type; the
                            // activity actually launched gets a new intent holding the file Uri
                            // and the same type.
                            if(list.size() > 0) {
                                Intent myIntent = new Intent();
                                myIntent.setAction(Intent.ACTION_VIEW);
                                // Same directory and name as checkFileAvailability and the
                                // download destination, so this points at the file just found.
                                File file = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS), storageFileName);
                                Uri uri = Uri.fromFile(file);
                                myIntent.setDataAndType(uri, fileTypeForIntent);
                                mContext.startActivity(myIntent);
                            }else{
                                Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.confirm_download_caption))
                                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Without network, pressing the positive button does
                                        // nothing: no request is queued and no message is shown.
                                        if(LocalUtil.isNetworkAvailable(mContext)){
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(filePath));
                                            request.setTitle(storageFileName);
                                            request.allowScanningByMediaScanner();
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                            // Saving under storageFileName is what lets
                                            // checkFileAvailability find the file on a later tap.
                                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, storageFileName);
                                            DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                                            manager.enqueue(request);
                                        }
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
        }
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount counts as not writable.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private static boolean checkFileAvailability(String fileName) {
        boolean isDownloaded = false;
        File downloads = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);

        // Existence of the name is the only test; size and content are not checked.
        if(downloads.exists())
            isDownloaded = true;

        return isDownloaded;
    }
}
