/*
 * Lists the files kept in one bucket of the hidden document vault, marking which rows are selected
 * and opening a file when its row is clicked. getView binds each row from the shared galleryInfo
 * and selectionArray, decodes the display name from the stored path and picks an icon from the
 * MIME type. The row position is saved as the view's content description so both listeners can
 * recover it. A click outside selection mode chooses how to open the file from that icon: the
 * image viewer, the video player, the built-in text editor, or a move-out service, which may first
 * show a warning dialog remembered in preferences. In selection mode a click toggles the row and
 * tells the activity.
 */
package com.beldezo.documentvault;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.photovault.PhotoZoomActivity;
import com.beldezo.util.LockerUtil;
import com.beldezo.vault_utils.MoveInOutIntentService;
import com.beldezo.videovault.VideoPlayerActivity;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.util.ArrayList;

public class DocVaultDetailAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context context;
    private ArrayList<String> galleryInfo = null;
    /**
     * Indexed by the same position as galleryInfo. The field holds the array object the activity
     * passed, so toggles in onClick change that same array.
     */
    protected Boolean[] selectionArray;
    private DocVaultDetailActivity activity;
    private String bucketName = "";
    /**
     * Absolute folder of this bucket; its length plus one strips the folder and separator from
     * each stored path in updateFileNameAndIcon.
     */
    private String docVaultPath = "";
    /**
     * A stored true, or no stored value, means the warning dialog is shown before a file is moved
     * out to be opened.
     */
    private static final String PREF_KEY_DOC_VAULT_WARN_DIALOG_NEED_TO_SHOW =
            "isDocVaultWarningDialogAboutMovingOutFileToOpenIsShown";
    /**
     * Set to true on the viewer and player intents, alongside the bucket name.
     */
    public static final String EXTRA_IS_DOC_VAULT =
            "isTheFilePathThatHasBeenSentIsDocVault";

    public DocVaultDetailAdapter(DocVaultDetailActivity activity, String bNameFromInent, LayoutInflater inflater, Context context, ArrayList<String> galleryInfo, Boolean[] sArray) {
        this.mInflater = inflater;
        this.galleryInfo = galleryInfo;
        this.context = context;
        this.activity = activity;
        this.selectionArray = sArray;
        this.bucketName = bNameFromInent;
        // Example: bucket "Work" gives "<external root>/.SecureArea/.VaultData/.DocVault/Work".
        docVaultPath = new File(
                Environment.getExternalStorageDirectory() + File.separator + ".SecureArea" +
                        File.separator + ".VaultData" + File.separator + ".DocVault" +
                        File.separator + bucketName).getAbsolutePath();

    }

    /**
     * Replaces only the selection state and redraws; it must stay at least as long as the list,
     * because getView indexes it by row position.
     */
    public void refereshAdapter(Boolean[] sArray){
        this.selectionArray = sArray;
        notifyDataSetChanged();
    }

    /**
     * Replaces only the file list and redraws; the selection array is left as it was.
     */
    public void refereshAdapter(ArrayList<String> gInfo){
        this.galleryInfo = gInfo;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return galleryInfo == null ? 0 : galleryInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return galleryInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        ViewHolder holder;
        // The holder and both listeners are attached only when a row is inflated; recycled rows
        // keep them and get their current position from the content description set below.
        if (view == null) {
            holder = new ViewHolder();
            vi = mInflater.inflate(R.layout.doc_gallery_detail_row, null);
            holder.thumbImage = (ImageView) vi.findViewById(R.id.thumb_image);
            holder.tvFileNAme = (TextView) vi.findViewById(R.id.tv_file_name_label);
            holder.parent = (RelativeLayout) vi.findViewById(R.id.doc_row_parent);
            holder.ivSelectedIconHolder = (ImageView) vi.findViewById(R.id.iv_selected_icon_holder);
            vi.setOnClickListener(onClickListener);
            vi.setOnLongClickListener(longClickListener);
            vi.setTag(holder);
        }else{
            holder = (ViewHolder) vi.getTag();
        }

        if (DocVaultDetailActivity.isSelectingMode)
            holder.ivSelectedIconHolder.setVisibility(View.VISIBLE);
        else
            holder.ivSelectedIconHolder.setVisibility(View.GONE);

        // The element is unboxed, so each slot must hold TRUE or FALSE.
        if(selectionArray[i]) {
            holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.gallery_selection_semitransparent_blue));
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
        }else {
            holder.parent.setBackground(null);
            holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
        }

        updateFileNameAndIcon(holder.tvFileNAme,holder.thumbImage,i);

        // Rewritten on every bind, including recycled views, so the listeners parse the position
        // this view now shows rather than the one it was created for.
        vi.setContentDescription(String.valueOf(i));


        return vi;
    }

    private class ViewHolder {
        public ImageView thumbImage;
        public TextView tvFileNAme;
        public ImageView ivSelectedIconHolder;
        public RelativeLayout parent;
    }

    /**
     * Counts the TRUE slots across the whole array, not just the visible rows.
     */
    protected int getSelectedNumber(){
        int total=0;
        for(Boolean b:selectionArray)
            if(b)
                total++;

        return total;
    }


    /**
     * Returns without a message on a missing context or an empty path, and shows a toast if the
     * file no longer exists. Files up to 102400 bytes open in TextEditorActivity with their path
     * and bucket; larger ones take the same move-out route as types with no viewer.
     */
    private void openTextFile(String path){
        if(context==null || path ==null||
                path.isEmpty())
            return;
        File f = new File(path);
        if(!f.exists()) {
            Toast.makeText(context, R.string.file_not_found,Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Files larger than 100 KB are not opened in the built-in editor
        if(f.length() > 102400L){
            if (LockerUtil.getPreferences(context)
                    .getBoolean(PREF_KEY_DOC_VAULT_WARN_DIALOG_NEED_TO_SHOW,true))
                showFileWillBeMovedOutToOpenDialog(path);
            else
                startMovingFilesWithOpening(path);
            return;
        }

        Intent textEditor = new Intent(context, TextEditorActivity.class);
        textEditor.putExtra("intentExtraKeyFileName",path);
        textEditor.putExtra("bucketName",bucketName);
        context.startActivity(textEditor);
    }

    private void updateFileNameAndIcon(TextView tvLabel,ImageView icon,int index){
        if(tvLabel == null || icon==null)
            return;



        // Kept as the label when the decoded name has no DATE_TAKEN marker.
        String encodedFileName = "unknown file";

        if(galleryInfo==null ||galleryInfo.size()==0)
        {
            tvLabel.setText("unknown file");
            icon.setImageResource(R.drawable.ic_doc_unknown);
        }

        // Drops the bucket folder and separator, then decodes what is left into the stored name.
        String fullFileName = LockerUtil.decodeString(this.galleryInfo.get(index).substring(
                docVaultPath.length()+1));

        // The display name is the last '#' segment, cut before the DATE_TAKEN marker
        if(fullFileName.contains("DATE_TAKEN")) {
            // Example: decoded "a#b#report.pdfDATE_TAKEN123" splits on '#' to last piece
            // "report.pdfDATE_TAKEN123", cut before the marker to "report.pdf".
            String[] f_n_array= fullFileName.split("#");
            encodedFileName = f_n_array[f_n_array.length - 1].split("DATE_TAKEN")[0];
        }

        tvLabel.setText(encodedFileName);
        String mimeType = getMimeType(encodedFileName);

        // The specific table is tried first; if it has no entry, the top-level type picks a
        // generic icon. Example: "image/png" with no table entry gives "image", so ic_doc_image.
        // "unknownmimetype" has no slash, so its only token matches nothing and the icon is
        // ic_doc_unknown.
        Integer icRes = MimeTypesUtil.MIME_TYPES_MAP.get(mimeType);

        if(icRes==null){
            String[] typeTokens = mimeType.split("/");
            if(typeTokens[0].equals("image"))
                icRes = R.drawable.ic_doc_image;
            else if(typeTokens[0].equals("video"))
                icRes = R.drawable.ic_doc_video;
            else if(typeTokens[0].equals("text"))
                icRes = R.drawable.ic_doc_text;
            else if(typeTokens[0].equals("audio"))
                icRes = R.drawable.ic_doc_audio;
            else
                icRes = R.drawable.ic_doc_unknown;

        }

        icon.setImageResource(icRes);
        // The click listener reads this tag to decide how to open the file, so the icon chosen
        // here also decides the action.
        icon.setTag(icRes);



    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getContentDescription().toString());
            if (!DocVaultDetailActivity.isSelectingMode) {
                ViewHolder vHolder = (ViewHolder) v.getTag();
                // Unboxes the icon resource stored by updateFileNameAndIcon during the last bind
                // of this view.
                int iconResId = (int)vHolder.thumbImage.getTag();

                if(iconResId== R.drawable.ic_doc_image) {
                    ArrayList<String> imgPath = new ArrayList<>(1);
                    imgPath.add(galleryInfo.get(index));
                    Intent localIntent = new Intent(context, PhotoZoomActivity.class);
                    localIntent.putExtra("imagePath",imgPath);
                    localIntent.putExtra("selection", 0);
                    localIntent.putExtra("bucketName", bucketName);
                    localIntent.putExtra(EXTRA_IS_DOC_VAULT,true);
                    // Opened for result with request code 1000, so the activity can react when the
                    // viewer returns.
                    activity.startActivityForResult(localIntent, 1000);
                }else if(iconResId == R.drawable.ic_doc_video){
                    Intent playVideoIntent = new Intent(activity, VideoPlayerActivity.class);
                    playVideoIntent.putExtra("videoPath",galleryInfo.get(index));
                    playVideoIntent.putExtra("bucketName",bucketName);
                    playVideoIntent.putExtra(EXTRA_IS_DOC_VAULT,true);
                    activity.startActivity(playVideoIntent);
                }else if(iconResId == R.drawable.ic_doc_text){
                    openTextFile(galleryInfo.get(index));
                }else {
                    // Any other type is opened by moving it out of the vault; the warning is
                    // skipped once the user has opted out.
                    if (LockerUtil.getPreferences(context)
                            .getBoolean(PREF_KEY_DOC_VAULT_WARN_DIALOG_NEED_TO_SHOW,true))
                        showFileWillBeMovedOutToOpenDialog(galleryInfo.get(index));
                    else
                        startMovingFilesWithOpening(galleryInfo.get(index));
                }
            } else {
                ViewHolder holder = (ViewHolder)v.getTag();
                // Flips the state in place and repaints only this row instead of redrawing the
                // list, then lets the activity update its selected count.
                selectionArray[index]=!selectionArray[index];
                if(selectionArray[index]){

                    holder.parent.setBackgroundColor(ContextCompat.getColor(context,R.color.gallery_selection_semitransparent_blue));
                    holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon);
                }else{
                    holder.parent.setBackground(null);
                    holder.ivSelectedIconHolder.setImageResource(R.drawable.success_icon_empty_holder_16dp);
                }
                activity.updateSelectedCount();

            }
        }
    };

    /**
     * Takes the text after the last dot, lower-cases it and asks Android's MimeTypeMap. Example:
     * "Report.PDF" gives "pdf", then "application/pdf". A name with no dot, or an extension the
     * map does not know, gives "unknownmimetype".
     */
    public static String getMimeType(String fileUrl) {
        if (fileUrl == null ||fileUrl.isEmpty()|| !fileUrl.contains("."))
            return "unknownmimetype";

        String extension = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
        String type = null;
        if(extension==null)
            return "unknownmimetype";

        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type ==null ? "unknownmimetype" : type ;
    }
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int index = Integer.parseInt(v.getContentDescription().toString());
            activity.itemLongPressed(index);
            // Consumed, so releasing it does not also deliver onClick, which would unselect the row.
            return true;
        }
    };

    /**
     * Each change of the checkbox writes the opposite of its state at once, so ticking "don't show
     * again" stores false and later opens skip the dialog. The positive button starts the move
     * with the given path; cancel only closes the dialog.
     */
    private void showFileWillBeMovedOutToOpenDialog(final String filePath){
        if (context==null)
            return;
        LayoutInflater inflater = LayoutInflater.from(context);
        View customDialogView = inflater.inflate(R.layout.doc_vault_warning_dialog, null);

        CheckBox CB = (CheckBox) customDialogView.findViewById(R.id.cb_doc_vault_dont_show_again);
        CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                LockerUtil.getPreferences(context)
                        .edit()
                        .putBoolean(PREF_KEY_DOC_VAULT_WARN_DIALOG_NEED_TO_SHOW,!b)
                        .apply();
            }
        });

        new MaterialDialog.Builder(context)
                .customView(customDialogView,false)
                .autoDismiss(true)
                .title(R.string.doc_vault_warning_dialog_title)
                .iconRes(R.drawable.ic_lock_open_black_24dp)
                .widgetColorRes(com.azeesoftlib.colorpicker.R.color.main_dark_blue)
                .positiveText(R.string.extract_and_open)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The context is checked again because the button may be pressed some time
                        // after the dialog was built.
                        if (context==null)
                            return;
                        startMovingFilesWithOpening(filePath);
                    }
                })
                .negativeText(R.string.cancel)
                .show();

    }

    /**
     * Asks MoveInOutIntentService to move this one path out of the bucket and open it afterwards;
     * the path is sent as the only entry of the bucketInfo list.
     */
    private void startMovingFilesWithOpening(String filePathToOpen){
        if (context==null)
            return;

        Intent intent = new Intent(context, MoveInOutIntentService.class);
        intent.putExtra("moveType",9002);
        ArrayList<String> bucketInfo = new ArrayList<>();
        bucketInfo.add(0,filePathToOpen);
        intent.putExtra("bucketInfo",bucketInfo);
        intent.putExtra("folderName",bucketName);
        intent.putExtra("vaultType",9803);
        intent.putExtra("openAfterMoving",true);
        // From Android 8, a service started from the background must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }


    /**
     * Looks up three sample extensions but logs only the first result, at error level.
     */
    public static void testMimeTypes(){
        String filetype = null;
        filetype = getMimeType("somefile.ogg");
        getMimeType("somefile.mp3");
        getMimeType("somefile.mp4");
        Log.e("MIMETYPE","filetype: "+filetype);
    }

}
