/*
 * Turns the offline course reply into CourseEntity objects stored in MallActivity.courses. It
 * fills up to six fixed course slots in the activity's layout with cover, title and point cost.
 * Each slot's buy button gets an ExchangeClickListener and the slot itself a CourseClickListener,
 * and both hold this callback to reach the activity. Separator lines and an invisible filler slot
 * keep the layout even when fewer than six courses arrive.
 */
package com.fenrorex.app51zxw.android.activity;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.YLCircleImageView;
import com.bumptech.glide.Glide;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.CourseEntity;
import com.fenrorex.app51zxw.util.ApiClient;

class OffLineCourseCallback implements ApiClient.ResultCallback {

    /**
     * Shared with both listeners, which reach MallActivity through this field.
     */
    final MallActivity activity;

    OffLineCourseCallback(MallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.getJSONArray("OffList");
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject temp = (JSONObject) jsonArray.get(i);
            CourseEntity courseEntity = new CourseEntity();
            // Cid is stored in the price field, IsOwned in hidden and IsApplied in locked.
            // ExchangeClickListener checks hidden and locked, and the listeners read the Cid back
            // through getPrice.
            courseEntity.setPrice(temp.getString("Cid"));
            courseEntity.setCategory(temp.getString("Name"));
            courseEntity.setCover(temp.getString("CourseCover"));
            courseEntity.setTotal(temp.getIntValue("ChangeValue"));
            courseEntity.setHidden(temp.getBoolean("IsOwned"));
            courseEntity.setLocked(temp.getBoolean("IsApplied"));
            activity.courses.add(courseEntity);
        }
        // With more than six courses only the link to ExchangeCourseActivity appears; the extra
        // courses stay in the list but get no slot.
        if (jsonArray.size() > 6) {
            activity.tvShowAllCourse.setVisibility(View.VISIBLE);
        }
        int courseNum = Math.min(jsonArray.size(), 6);
        for (int i = 0; i < courseNum; i++) {
            // With four courses, i runs from 0 to 3, so line_view1 shows at i = 2 and line_view2
            // stays hidden; a fifth course reveals line_view2.
            if (i == 2) {
                activity.findViewById(R.id.line_view1).setVisibility(View.VISIBLE);
            }
            if (i == 4) {
                activity.findViewById(R.id.line_view2).setVisibility(View.VISIBLE);
            }
            activity.findViewById(activity.courseLayoutIds[i]).setVisibility(View.VISIBLE);
            // courses.get(i) lines up with jsonArray index i only because the list was empty
            // before this reply.
            CourseEntity courseEntity = activity.courses.get(i);
            YLCircleImageView circleImageView = activity.findViewById(activity.courseImageIds[i]);
            Glide.with(activity).load(courseEntity.getCover())
                .placeholder(R.drawable.icon_default_background)
                .centerCrop()
                .into(circleImageView);

            ((TextView) activity.findViewById(activity.courseTitleIds[i])).setText(courseEntity.getCategory());
            ((TextView) activity.findViewById(activity.courseNumIds[i])).setText(courseEntity.getTotal() + " 积分");
            ((TextView) activity.findViewById(activity.courseBuyIds[i])).setOnClickListener(
                new ExchangeClickListener(OffLineCourseCallback.this, courseEntity));
            activity.findViewById(activity.courseLayoutIds[i]).setOnClickListener(
                new CourseClickListener(OffLineCourseCallback.this, courseEntity));
            // with an odd number of courses, the slot after the last one keeps its space but stays hidden
            if (courseNum == 5 || courseNum == 3 || courseNum == 1) {
                activity.findViewById(activity.courseLayoutIds[courseNum]).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onError(String error) {

    }
}
