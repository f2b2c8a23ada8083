/*
 * Renders course rows: a cover image loaded with Glide, a category name that may highlight search
 * keywords, two tags shown from the finished and paused flags, and a count and label pair whose
 * source depends on mode. setKeywords, setItems and setMode store state that getView reads on
 * every bind. setKeywords does not notify, so new keywords appear only on the next redraw.
 * setItems keeps a shallow clone of the caller's list, so later edits to that list do not reach
 * the adapter until setItems is called again.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.ui.adapter.BaseListAdapter;
import com.fenrorex.app51zxw.util.HighlightUtils;
import com.fenrorex.app51zxw.util.HighlightUtils.HighlightSpan;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseListAdapter {

	private Context context;
	private List<CourseEntity> items;
	private LayoutInflater inflater;
	private CourseEntity currentItem;
	/**
	 * Starts empty, so until keywords are set every name is shown as plain text.
	 */
	private ArrayList<String> keywords = new ArrayList<String>();
	/**
	 * Chooses which fields fill the population and label texts in getView: 1 and 2 are special
	 * cases, and any other value uses the default branch.
	 */
	private int mode = 0;

	public CourseAdapter(Context context, List<CourseEntity> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void setKeywords(ArrayList<String> keywords){
		this.keywords = keywords;
	}

	public void setItems(ArrayList items) {
		// ArrayList.clone copies the list but not the entities, so the entities are still shared
		// with the caller.
		this.items =  (List<CourseEntity>) items.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must not be null here; an empty list yields zero rows.
		if (items.size() != 0) {
			return items.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CourseViewHolder holder;
		if (convertView == null) {
			holder = new CourseViewHolder();
			convertView = inflater.inflate(R.layout.item_course, null);
			holder.icon = (YLCircleImageView) convertView.findViewById(R.id.ib_item_course_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_course_name);
			holder.describe = (TextView) convertView.findViewById(R.id.tv_item_course_describe);
			holder.section = (TextView) convertView.findViewById(R.id.tv_section);
			holder.population = (TextView) convertView.findViewById(R.id.tv_population);
			holder.populationLearn = (TextView) convertView.findViewById(R.id.tv_population_learn);
			holder.had = (TextView) convertView.findViewById(R.id.tv_had);
			holder.miniClass = (TextView) convertView.findViewById(R.id.tv_mini_class);
			holder.freeClass = (TextView) convertView.findViewById(R.id.tv_free_class);
			convertView.setTag(holder);
		} else {
			holder = (CourseViewHolder) convertView.getTag();
		}
		currentItem = items.get(position);
		String coverUrl = currentItem.getCover();
		// Glide loads the cover asynchronously, and the placeholder shows until it arrives, so a
		// reused row does not keep the previous row's cover.
		Glide.with(context).load(coverUrl).placeholder(R.drawable.icon_default_background).centerCrop().into(holder.icon);
		boolean isKeywordContained = false;
		// Each keyword is matched case-insensitively against the category. Each match replaces the
		// name with a copy highlighting only that keyword, so the last matching keyword wins. For
		// example, category "Java Web" with keywords ["java", "web"] ends up with only "Web"
		// highlighted.
		if(keywords.size()!= 0){
			for(String keyword :keywords){
				List<HighlightSpan> list =new ArrayList<HighlightSpan>();
				list.add(new HighlightSpan(keyword, -1, context.getResources().getColor(R.color.color_blue_login), true));
				if(items.get(position).getCategory().toLowerCase().contains(keyword.toLowerCase())){
					holder.name.setText(HighlightUtils.highlight(context, items.get(position).getCategory(), list));
					isKeywordContained = true;
				}
			}
			// If no keyword matched, plain text is set so that a reused row does not keep an
			// earlier row's highlighted name.
			if(!isKeywordContained){
				holder.name.setText(items.get(position).getCategory());
			}
		}else{
			holder.name.setText(items.get(position).getCategory());
		}

		// Both tags get an explicit visibility in each branch because a reused row may still show
		// them from its previous item.
		if(items.get(position).isFinished()){
			holder.miniClass.setVisibility(View.VISIBLE);
		}else{
			holder.miniClass.setVisibility(View.GONE);
		}
		if(items.get(position).isPaused()){
			holder.freeClass.setVisibility(View.VISIBLE);
		}else{
			holder.freeClass.setVisibility(View.GONE);
		}
		holder.describe.setText(items.get(position).getTitle());
		holder.section.setText(items.get(position).getStartTime());
		// This is reset to visible on each bind because mode 1 hides it.
		holder.had.setVisibility(View.VISIBLE);

		if(mode == 1){
			holder.populationLearn.setText("发布");
			holder.had.setVisibility(View.GONE);
			// Mode 1 shows at most the first 10 characters of getImageUrl. For example, a
			// 15-character value shows its first 10, and a value of 10 or fewer is shown whole.
			if(items.get(position).getImageUrl().length() > 10){
				holder.population.setText(items.get(position).getImageUrl().substring(0, 10));
			}else{
				holder.population.setText(items.get(position).getImageUrl());
			}
		}else if(mode == 2){
			holder.populationLearn.setText("人关注");
			holder.population.setText(items.get(position).getLanguage());
		}else{
			holder.population.setText(items.get(position).getEndTime());
			holder.populationLearn.setText("人学过");
		}
		return convertView;
	}

	/**
	 * The mode value is stored as is, and notifying makes every visible row rebind with the new
	 * mode.
	 */
	public void setMode(int isTeacherOrStuent) {
		this.mode = isTeacherOrStuent;
		notifyDataSetChanged();
	}

	public final class CourseViewHolder {
		public YLCircleImageView icon;
		public TextView name;
		public TextView describe;
		public TextView section;
		public TextView population;
		public TextView had;
		public TextView miniClass;
		public TextView freeClass;
		public TextView populationLearn;
	}
}
