package com.beldezo.documentvault;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One cell per document bucket, in the map's key order. A tap opens the bucket in
 * DocVaultDetailActivity.
 */
public class DocVaultAdapter extends BaseAdapter {
    private LinkedHashMap<String, ArrayList<String>> galleryInfo;
    private Context context;

    public DocVaultAdapter(Context context, LinkedHashMap<String, ArrayList<String>> galleryInfo) {
        this.context = context;
        this.galleryInfo = galleryInfo;
    }

    public void refereshAdapter(LinkedHashMap<String, ArrayList<String>> galleryInfo) {
        this.galleryInfo = galleryInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return galleryInfo == null ? 0 : galleryInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryInfo.get(galleryInfo.keySet().toArray()[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_row, parent, false);
            convertView.findViewById(R.id.left_image).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.right_image).setVisibility(View.INVISIBLE);
            ((ImageView) convertView.findViewById(R.id.center_image)).setImageResource(R.drawable.ic_doc_unknown);
            convertView.setOnClickListener(clickListener);
        }
        String bucketName = (String) galleryInfo.keySet().toArray()[position];
        ((TextView) convertView.findViewById(R.id.gallery_bucket_name))
                .setText(bucketName + "(" + galleryInfo.get(bucketName).size() + ")");
        // Rows are recycled, so the click listener reads the current position from here.
        convertView.setContentDescription(String.valueOf(position));
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int pos = Integer.parseInt(view.getContentDescription().toString());
            String bucketName = (String) galleryInfo.keySet().toArray()[pos];
            Intent intent = new Intent(context, DocVaultDetailActivity.class);
            intent.putExtra("bucketInfo", galleryInfo.get(bucketName));
            intent.putExtra("bucketName", bucketName);
            context.startActivity(intent);
        }
    };
}
