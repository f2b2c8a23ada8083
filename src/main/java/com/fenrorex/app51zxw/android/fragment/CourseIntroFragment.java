package com.fenrorex.app51zxw.android.fragment;

import androidx.fragment.app.Fragment;

/**
 * 课程简介
 * VideoMiniActivity declares a field of this type and never uses it (the players show the course
 * introduction in their own views), so no member is called on it.
 */
public class CourseIntroFragment extends Fragment {
}
