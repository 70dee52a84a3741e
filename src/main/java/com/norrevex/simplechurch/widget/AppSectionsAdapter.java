/*
 * RecyclerView adapter that shows AppSection rows, each with a title and an icon, from a list
 * filled through addSection. Every view holder forwards clicks to this adapter as its
 * ItemClickListener. The adapter looks up the section at the clicked position and hands it to the
 * HomeFragment's onSectionTapped. The last row gets a plain white background, and every other row
 * gets an underline divider.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.data.AppSection;
import com.norrevex.simplechurch.ui.HomeFragment;

import java.util.ArrayList;
import java.util.List;

public class AppSectionsAdapter extends RecyclerView.Adapter<AppSectionsAdapter.SectionViewHolder> implements ItemClickListener
{
	private final List<AppSection> sections;
	private HomeFragment parent;

	/**
	 * Used only through this() so that the section list always exists before parent is set.
	 */
	private AppSectionsAdapter()
	{
		sections = new ArrayList<>();
	}

	public AppSectionsAdapter(HomeFragment parent)
	{
		this();
		this.parent = parent;
	}

	public static class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private final LinearLayout contentView;
		public final TextView txtTitle;
		public final ImageView imgIcon;
		public final ItemClickListener mClickListener;

		public SectionViewHolder(View view, ItemClickListener listener)
		{
			super(view);

			contentView = (LinearLayout) view.findViewById(R.id.contentView);
			txtTitle = (TextView) view.findViewById(R.id.txtTitle);
			imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			mClickListener = listener;
			view.setOnClickListener(this);
		}

		public void bind(AppSection section, Activity activity, boolean isLast)
		{
			txtTitle.setText(section.title);
			imgIcon.setImageDrawable(section.getIcon(activity));

			if (isLast)
			{
				contentView.setBackgroundResource(R.drawable.rect_white);
			}
			else
			{
				contentView.setBackgroundResource(R.drawable.underline_lighter_gray_inset);
			}
		}

		@Override
		public void onClick(View v)
		{
			// getAdapterPosition can return NO_POSITION during layout changes, and onItemClick
			// ignores that value.
			mClickListener.onItemClick(v, getAdapterPosition());
		}
	}

	/**
	 * This does not notify the RecyclerView, so sections added after the list is shown appear only
	 * after a notify call.
	 */
	public void addSection(AppSection section)
	{
		sections.add(section);
	}

	@Override
	public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);

		return new SectionViewHolder(view, this);
	}

	@Override
	public void onBindViewHolder(SectionViewHolder holder, int position)
	{
		AppSection section = sections.get(position);
		// Example: with 3 sections, only position 2 gives 2 + 1 == 3 and gets the white
		// background.
		boolean isLast = (position + 1) == getItemCount();

		holder.bind(section, parent.getActivity(), isLast);
	}

	@Override
	public int getItemCount()
	{
		return sections.size();
	}

	public AppSection getSectionAtIndex(int position)
	{
		return sections.get(position);
	}

	@Override
	public void onItemClick(View view, int position)
	{
		if (position == RecyclerView.NO_POSITION)
			return;

		AppSection section = sections.get(position);
		Log.d("SECTION", section.title);
		parent.onSectionTapped(section);
	}

	@Override
	public boolean onItemLongPress(View view, int position)
	{
		// Long presses are not consumed on section rows.
		return false;
	}
}
