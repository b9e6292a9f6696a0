/*
 * Lists certificate entries in a RecyclerView and lets the user open or email each one as a PDF
 * kept on external storage. Tapping a row's card opens the local file in a PDF viewer through a
 * FileProvider URI. If the file is absent, the tap starts AsyncTaskRunner, which downloads the
 * file from the entry's certURL and then opens it. Tapping the row's image sends the local file
 * through an email chooser. The click handlers and the download all build the same space-stripped
 * file name, and they check it with isInExternalStorage before use.
 */
package com.quaverix.rcog.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaverix.rcog.LocalVariable;
import com.quaverix.rcog.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.ViewHolder> {

    /**
     * Static so that the static nested ViewHolder's click handlers can index it by adapter
     * position; constructing another adapter replaces the list seen by every existing holder.
     */
    private static List<LocalVariable.certificateObj> mCertObj;
    /**
     * Used to launch viewer and email intents and handed to each ViewHolder and download task.
     */
    private Activity activity;

    CertificateAdapter(List<LocalVariable.certificateObj> certObj, Activity activity) {
        mCertObj = certObj;
        this.activity = activity;
    }


    /**
     * Resolves both paths canonically, so "." and ".." segments and symlinks are followed, then
     * requires the file to lie strictly below the external storage root; the root itself fails
     * because of the appended separator. Spaces are stripped from the root the same way callers
     * strip them from the full path. Example: root /storage/emulated/0 accepts
     * /storage/emulated/0/12_Cert.pdf but rejects a name that resolves to /storage/emulated/x.pdf.
     * An IOException while resolving counts as outside.
     */
    private static boolean isInExternalStorage(File file) {
        try {
            String base = new File(Environment.getExternalStorageDirectory().getAbsolutePath().replace(" ", "")).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Queries every activity that would handle the intent with default-category matching and
     * grants each package read and write access to the URI, so whichever viewer the user picks can
     * open the FileProvider content.
     */
    private static void grantAllUriPermissions(Context context, Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return mCertObj != null ? mCertObj.size() : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cert_cv, parent, false);
        // Passes the activity on so the holder's click handlers can launch intents and start
        // downloads.
        return new ViewHolder(v, activity);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Only the name is bound here; the click handlers look up the entry by getAdapterPosition
        // when tapped.
        holder.certName.setText(mCertObj.get(position).certName);
    }

    @Override
    public void onViewAttachedToWindow(final ViewHolder cv) {
        super.onViewAttachedToWindow(cv);
    }


    /**
     * Downloads one certificate on a background thread; doInBackground returns either the saved
     * file path or an error message, and onPostExecute tells them apart only by whether a file
     * exists at that string. The pre and post steps toggle the fragment's shared progress
     * indicator.
     */
    private static class AsyncTaskRunner extends AsyncTask<LocalVariable.certificateObj, Void, String> {
        Activity activity;
        AsyncTaskRunner(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(LocalVariable.certificateObj... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Only the first entry passed to execute is used.
                URL url = new URL(params[0].certURL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The status text is returned as the result; it names no existing file, so
                    // onPostExecute shows the error toast.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }
                // download the file
                input = connection.getInputStream();
                // Example: eventId 12 and certName "Day One" give <root>/12_DayOne.pdf; spaces are
                // removed from the whole path, root included, matching the name the click handlers
                // look for.
                String FILE = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +params[0].eventId + "_" + params[0].certName + ".pdf").replace(" ", "");;
                // Checked before any file is opened, so a name that resolves outside external
                // storage writes nothing.
                if (!isInExternalStorage(new File(FILE))) {
                    return "Invalid certificate file name";
                }
                output = new FileOutputStream(FILE);

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        input.close();
                        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this
                        // null is not passed to the File constructor below.
                        return null;
                    }
                    total += count;
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The partial file is deleted only if the output stream was opened, so a failure
                // before that leaves any earlier copy in place.
                if (output != null)
                    new File((Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +params[0].eventId + "_" + params[0].certName + ".pdf").replace(" ", "")).delete();
                // The exception text becomes the result and leads to the error toast.
                return e.toString();
            } finally {
                // Runs on every return path, including the early status and name checks, closing
                // whatever was opened.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();

                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Rebuilds the same path on success; it must match the one written above for
            // onPostExecute's exists check.
            return (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +params[0].eventId + "_" + params[0].certName + ".pdf").replace(" ", "");
        }


        @Override
        protected void onPostExecute(String result) {
            // Hidden before the result is checked so the indicator clears on both success and
            // failure.
            AttendeeCertificateFragment.certificateLoadingProgress.setVisibility(View.GONE);
            File file = new File(result);
            // Error strings and paths that were never written fail this check.
            if (file.exists()) {

                Uri photoURI = FileProvider.getUriForFile(activity, "com.quaverix.rcog.provider", file);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setDataAndType(photoURI, "application/pdf");
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each resolved viewer needs read access to the provider URI to open it.
                CertificateAdapter.grantAllUriPermissions(activity, intent1, photoURI);
                activity.startActivity(intent1);
            } else {
                Toast.makeText(activity, activity.getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }

        }


        @Override
        protected void onPreExecute() {
            AttendeeCertificateFragment.certificateLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one row's views; its handlers read the static list by adapter position when tapped, so
     * they follow the row's current item after list changes.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView certName;
        final ImageView imageView;
        final Context mContext;
        final CardView cardView;

        public ViewHolder(View itemView, final Activity activity) {
            super(itemView);
            mContext = itemView.getContext();
            certName = (TextView) itemView.findViewById(R.id.cert_name);
            imageView = (ImageView) itemView.findViewById(R.id.cert_email);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same path rule as the download, so a file saved by AsyncTaskRunner is found
                    // here.
                    String FILE = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +mCertObj.get(getAdapterPosition()).eventId+ "_" + mCertObj.get(getAdapterPosition()).certName + ".pdf").replace(" ", "");
                    File file = new File(FILE);
                    if (isInExternalStorage(file) && file.exists()) {
                        Uri path = FileProvider.getUriForFile(activity, "com.quaverix.rcog.provider", file);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // An email-style MIME type with the file attached as a stream extra; the
                        // chooser lets the user pick the sending app.
                        intent.setType("vnd.android.cursor.dir/email");
                        intent.putExtra(Intent.EXTRA_STREAM, path);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                        activity.startActivity(Intent.createChooser(intent, "Send email..."));
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.certificate_not_download), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            cardView = (CardView) itemView.findViewById(R.id.cert_cv);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String FILE = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +mCertObj.get(getAdapterPosition()).eventId+ "_" + mCertObj.get(getAdapterPosition()).certName + ".pdf").replace(" ", "");
                    File file = new File(FILE);
                    // An existing file opens directly; otherwise a download starts and opens the
                    // viewer itself when done.
                    if(isInExternalStorage(file) && file.exists()) {
                        Uri photoURI = FileProvider.getUriForFile(activity, "com.quaverix.rcog.provider", file);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setDataAndType(photoURI, "application/pdf");
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        CertificateAdapter.grantAllUriPermissions(mContext, intent1, photoURI);
                        activity.startActivity(intent1);

                    }else{
                        AsyncTaskRunner mTask = new AsyncTaskRunner(activity);
                        mTask.execute(mCertObj.get(getAdapterPosition()));

                        // The toast shows while the download runs in the background.
                        Toast.makeText(mContext, mContext.getString(R.string.certificate_not_download), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }
    }
}
