/*
 * Backs a list widget of archived editions: setDataset can filter by category name, copies the
 * list and notifies observers, and getView fills each row from the edition at that position. Row
 * views are recycled through a ViewHolder kept as the view's tag. The open and delete buttons
 * carry their row position as a tag, so one listener per button kind, set through setOnOpenClick
 * or setOnDeleteClick, can find the edition with getItem. Set those listeners before rows are
 * bound, because getView attaches them only when they are non-null.
 */
package net.meldelio.library.gui.archive.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.meldelio.library.R;
import net.meldelio.library.classes.util.MyLog;
import net.meldelio.library.classes.util.UtilTime;
import net.meldelio.library.entities.Edition;

public class ArchiveAdapter extends BaseAdapter{
	private static final String TAG = ArchiveAdapter.class.getName();
	private ArrayList<Edition> mDataset;
	private Context mContext;
	private View.OnClickListener mOnDeleteClick;
	private View.OnClickListener mOnOpenClick;
	
	public ArchiveAdapter(Context ctx){
		mContext = ctx;
		mDataset = new ArrayList<Edition>();
	}
	
	/**
	 * A null category keeps every edition. The list is copied, so later changes to the caller's
	 * list do not reach the adapter; the two log lines show the size before and after filtering.
	 */
	public void setDataset(ArrayList<Edition> dataset, String category){
		MyLog.d(TAG, "Adapter has "+dataset.size()+" items");
		if(category!=null)
			dataset = filterDataset(dataset, category);
		mDataset = new ArrayList<Edition>(dataset);
		MyLog.d(TAG, "Adapter has "+mDataset.size()+" items");
		notifyDataSetChanged();
	}

	/**
	 * ArrayList.remove(Object) drops only the first equal element, and every later row moves up
	 * one position.
	 */
	public void removeItem(Edition ed){
		mDataset.remove(ed);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes from a copy so that iterating over data is not disturbed. For categories A, B, A and
	 * the filter "A", two editions remain. An edition whose category name is null throws
	 * NullPointerException at equals.
	 */
	private ArrayList<Edition> filterDataset(ArrayList<Edition> data, String category) {
		ArrayList<Edition> tmp = new ArrayList<Edition>(data);
		for(Edition ed: data){
			if(!ed.getCategoryName().equals(category))
				tmp.remove(ed);
		}
		return tmp;
	}

	/**
	 * Returns the live list, not a copy; changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<Edition> getDataset(){
		return this.mDataset;
	}
	
	@Override
	public int getCount(){
		return this.mDataset.size();
	}

	@Override
	public Edition getItem(int position){
		return this.mDataset.get(position);
	}

	@Override
	public long getItemId(int position){
		return 0;
	}
	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class ViewHolder{
		public TextView tvTitle;
		public TextView tvDate;
		public ImageView ivItem;
		public Button btAction;
		public Button btDelete;
		public ProgressBar progress;
		public Button btShare;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(this.mContext, R.layout.row_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.ivItem = (ImageView) convertView.findViewById(R.id.ivItem);
			holder.btAction = (Button) convertView.findViewById(R.id.btAction);
			holder.btDelete = (Button) convertView.findViewById(R.id.btDelete);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.btShare = (Button)convertView.findViewById(R.id.btShare);
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		Edition item = this.mDataset.get(position);
		
		// Each property is set again on every bind, because a recycled row may still show the
		// state of another position.
		holder.btAction.setText(R.string.view_item);
		holder.btAction.setVisibility(View.VISIBLE);
		// The position tag lets the shared open listener call getItem on the clicked row.
		holder.btAction.setTag(position);
		if(this.mOnOpenClick!=null)
			holder.btAction.setOnClickListener(mOnOpenClick);

		holder.btShare.setVisibility(View.GONE);
		
		holder.btDelete.setVisibility(View.VISIBLE);
		holder.btDelete.setTag(position);
		if(this.mOnDeleteClick!=null)
			holder.btDelete.setOnClickListener(mOnDeleteClick);
		holder.progress.setVisibility(View.GONE);
		
		holder.tvTitle.setText(item.getTitle());
		holder.tvDate.setText(UtilTime.getFormattedDate(item.getReleaseDate(), "dd.MM.yyyy"));
		// Wraps the edition's preview in a drawable tied to this context's resources and display
		// density.
		BitmapDrawable bmDrawable = new BitmapDrawable(this.mContext.getResources(), item.getPreview());
		holder.ivItem.setImageDrawable(bmDrawable);
		return convertView;
	}

	public View.OnClickListener getOnDeleteClick() {
		return mOnDeleteClick;
	}

	public void setOnDeleteClick(View.OnClickListener mOnDeleteClick) {
		this.mOnDeleteClick = mOnDeleteClick;
	}

	public View.OnClickListener getOnOpenClick() {
		return mOnOpenClick;
	}

	public void setOnOpenClick(View.OnClickListener mOnOpenClick) {
		this.mOnOpenClick = mOnOpenClick;
	}
}
