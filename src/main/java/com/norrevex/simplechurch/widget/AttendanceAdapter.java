/*
 * Shows an attendance session as a single list, with the people records first and the visitor
 * records after them. Positions from people.size() onward map into the visitors list. A tap
 * toggles a person's presence or asks whether to remove a visitor. A long press on a person opens
 * an absence-reason picker built from the excused options in settings. Every change is written
 * into the record objects and then reported through attendanceStateListener. filter narrows only
 * the people list, and update restores both lists from the session.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.data.AttendancePeopleRecord;
import com.norrevex.simplechurch.data.AttendanceRecord;
import com.norrevex.simplechurch.data.AttendanceSession;
import com.norrevex.simplechurch.data.AttendanceVisitorRecord;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.ui.BaseActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> implements ItemClickListener
{
	/**
	 * May be null; every place that fires it checks for null first.
	 */
	public AttendanceStateListener attendanceStateListener;
	private final List<String> options;
	private List<AttendancePeopleRecord> people;
	private final Activity parent;
	private AttendanceSession session;
	private final Settings settings;
	private List<AttendanceVisitorRecord> visitors;

	public AttendanceAdapter(Activity parent, Settings settings)
	{
		// The options are read once here, so later changes in settings are not seen by this
		// adapter.
		options = settings.getExcusedAttendanceOptions();
		people = new ArrayList<>();
		this.parent = parent;
		session = new AttendanceSession();
		this.settings = settings;
		visitors = new ArrayList<>();
	}

	public void filter(String filterValue)
	{
		// A null or empty filter restores the full lists by re-reading the current session.
		if(filterValue == null || filterValue.length() == 0)
		{
			update(session);
			return;
		}

		// The filter is lower-cased and split on single spaces. For example, "Ann Lee" becomes
		// ["ann", "lee"].
		String[] filters = filterValue.toLowerCase(Locale.US).split(" ");

		List<AttendancePeopleRecord> newPeople = new ArrayList<>();
		if(null != session
				&& null != session.data
				&& null != session.data.people)
		{
			for (AttendancePeopleRecord record : session.data.people)
			{
				if (record.nameContains(filters))
				{
					newPeople.add(record);
				}
			}
		}
		// The filtered list holds the same record objects as the session, so toggles made while
		// filtering still change the session's records.
		people = newPeople;
		notifyDataSetChanged();
	}

	public void update(AttendanceSession updatedSession)
	{
		session = updatedSession;
		// people and visitors share the session's own lists, so removing a visitor from
		// session.data.visitors also shrinks this view.
		people = session.data.people;
		visitors = session.data.visitors;
		notifyDataSetChanged();
	}

	@Override
	public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_individual, parent, false);
		return new AttendanceViewHolder(view, this);
	}

	@Override
	public void onBindViewHolder(AttendanceViewHolder holder, int position)
	{
		AttendanceRecord record = getRecordAtPosition(position);
		if (record != null)
		{
			Uri uri = settings.getProfilePictureUri(record.uid);
			ViewType type = getRecordTypeAtPosition(position);
			if (type == ViewType.VISITOR)
			{
				holder.bindVisitorRecord((AttendanceVisitorRecord)record, uri);
			}
			else
			{
				holder.bindPeopleRecord((AttendancePeopleRecord) record, uri);
			}
		}

	}

	@Override
	public int getItemCount()
	{
		int count = 0;
		if (null != people)
		{
			count += people.size();
		}

		if (null != visitors)
		{
			count += visitors.size();
		}

		return count;
	}

	public AttendanceRecord getRecordAtPosition(int position)
	{
		if (position < 0)
		{
			return null;
		}

		// Example: with 5 people and 2 visitors, position 6 maps to visitors.get(1). Negative
		// positions such as NO_POSITION return null.
		return ((people.size() > position) ? people.get(position) : visitors.get(position - people.size()));
	}

	private ViewType getRecordTypeAtPosition(int position)
	{
		// The caller must have ruled out negative positions, because -1 would be reported as
		// REGULAR.
		return ((people.size() > position) ? ViewType.REGULAR : ViewType.VISITOR);
	}

	@Override
	public void onItemClick(View view, int position)
	{
		// A NO_POSITION tap yields null and is ignored.
		AttendanceRecord record = getRecordAtPosition(position);

		if (record != null)
		{
			ViewType type = getRecordTypeAtPosition(position);
			if (type == ViewType.VISITOR)
			{
				confirmRemoval(position);
			}
			else
			{
				togglePresence(position, record);
			}
		}
	}

	@Override
	public boolean onItemLongPress(View view, int position)
	{
		if (position == RecyclerView.NO_POSITION)
			return false;

		ViewType type = getRecordTypeAtPosition(position);
		if (type == ViewType.VISITOR)
		{
			return false;
		}
		else if (options.size() > 0)
		{
			showOptions(position);
			return true;
		}
		else
		{
			return false;
		}
	}

	private void confirmRemoval(final int position)
	{
		// The visitor index is fixed when the dialog is built. Filtering changes only the people
		// list, so subtracting the current people count still points into the unchanged visitors
		// list.
		final int actualPosition = position - people.size();
		((BaseActivity)parent).showDialog("Remove?", "Are you sure you want to remove this visitor?", new MaterialDialog.SingleButtonCallback()
		{
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				session.data.visitors.remove(actualPosition);
				// Removing a row shifts every row after it, so the whole list is refreshed rather
				// than a single item.
				notifyDataSetChanged();

				if (attendanceStateListener != null)
				{
					attendanceStateListener.onStateUpdated();
				}
			}
		});
	}

	private void showOptions(final int position)
	{
		final AttendancePeopleRecord record = (AttendancePeopleRecord)getRecordAtPosition(position);
		if (record != null)
		{
			// -1 preselects no option; indexOf also gives -1 when the stored reason is not among
			// the current options.
			int selection = -1;
			if (record.reason != null)
			{
				selection = options.indexOf(record.reason);
			}

			MaterialDialog.ListCallbackSingleChoice singleChoiceListener =
					new MaterialDialog.ListCallbackSingleChoice()
					{
						@Override
						public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
						{
							// mark as absent with the chosen reason
							record.present = 2;
							record.reason = options.get(which);
							// Only this row changed, so only it is rebound.
							notifyItemChanged(position);

							if (attendanceStateListener != null)
							{
								attendanceStateListener.onStateUpdated();
							}

							return false;
						}
					};

			MaterialDialog.Builder optionsBuilder = new MaterialDialog.Builder(parent);
			optionsBuilder.title("Reason for Absence");
			optionsBuilder.items(options.toArray(new String[options.size()]));
			optionsBuilder.itemsCallbackSingleChoice(selection, singleChoiceListener);
			optionsBuilder.negativeText("Cancel");
			optionsBuilder.show();
		}
	}

	private void togglePresence(int position, AttendanceRecord record)
	{
		((AttendancePeopleRecord)record).togglePresence();
		notifyItemChanged(position);
		if (attendanceStateListener != null)
		{
			attendanceStateListener.onStateUpdated();
		}
	}

	public static class AttendanceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		final TextView txtName;
		public final ImageView imgAvatar;
		final ImageView imgCheck;
		private final TextView txtReason;
		public final ItemClickListener mClickListener;

		AttendanceViewHolder(final View view, final ItemClickListener listener)
		{
			super(view);

			txtName = view.findViewById(R.id.txtName);
			imgAvatar = view.findViewById(R.id.imgAvatar);
			imgCheck = view.findViewById(R.id.imgCheck);
			txtReason = view.findViewById(R.id.txtStatus);
			mClickListener = listener;
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		void bindPeopleRecord(AttendancePeopleRecord record, Uri uri)
		{
			txtName.setText(record.name);
			// The check mark shows only for present people, and a reason shows only for absent
			// people who have one.
			imgCheck.setVisibility(record.isPresent() ? View.VISIBLE : View.GONE);

			if (record.isAbsent() && record.hasReason())
			{
				txtReason.setVisibility(View.VISIBLE);
				txtReason.setText(record.reason);
			}
			else
			{
				txtReason.setVisibility(View.GONE);
			}

			// The avatar is loaded at 44×44 and center-cropped, with a placeholder shown until it
			// arrives.
			Picasso.get().load(uri)
					.placeholder(R.drawable.ic_avatar)
					.resize(44,44)
					.centerCrop()
					.transform(new CircleTransform(uri.toString()))
					.into(imgAvatar);
		}

		void bindVisitorRecord(AttendanceVisitorRecord record, Uri uri)
		{
			txtName.setText(record.name);
			imgCheck.setVisibility(View.GONE);
			txtReason.setVisibility(View.VISIBLE);
			// Visitors always show the visitor label in place of a reason and never show a check
			// mark.
			txtReason.setText(R.string.visitor);

			Picasso.get().load(uri)
					.placeholder(R.drawable.ic_avatar)
					.resize(44,44)
					.centerCrop()
					.transform(new CircleTransform(uri.toString()))
					.into(imgAvatar);
		}

		@Override
		public void onClick(View view)
		{
			mClickListener.onItemClick(view, getAdapterPosition());
		}

		@Override
		public boolean onLongClick(View v)
		{
			// The boolean tells Android whether the long click was consumed.
			return mClickListener.onItemLongPress(v, getAdapterPosition());
		}
	}

	/**
	 * REGULAR marks people rows and VISITOR marks visitor rows; the type is derived from position
	 * alone.
	 */
	public enum ViewType
	{
		REGULAR, VISITOR
	}
}
