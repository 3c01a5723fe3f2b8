/*
 * Shows a horizontal row of dot images with one dot marked selected. setDotCount rebuilds the row
 * and selects the first dot. setSelectNum, selectNext and selectPre move that mark, and the last
 * two wrap around at both ends. The measure and layout overrides place the dots side by side,
 * using the measured size of the first dot plus a fixed gap.
 */
package com.prilalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilalia.zhiyutongxun.R;

public class ScrollPositionDotView extends LinearLayout {

	private static final int DOT_SPACE=10;
	private int mTotal;
	private int mCurrentSelectedNum;
	
	public ScrollPositionDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(getChildCount()>0){
			// The width is the child count times the first dot's width plus the gap, so 4 dots of
			// 12 px give 4*(12+10)=88. The size of the first dot stands for every dot.
			this.setMeasuredDimension(getChildCount()*(getChildAt(0).getMeasuredWidth()+DOT_SPACE), getChildAt(0).getMeasuredHeight());
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(getChildCount()>0){
			for(int num=0;num<getChildCount();num++){
				View view=getChildAt(num);
				int height=view.getMeasuredHeight();
				int width=view.getMeasuredWidth();
				// Dot num starts at (width+DOT_SPACE)*num, so with 12 px dots the third dot spans
				// 44 to 56.
				view.layout((width+DOT_SPACE)*num, 0, (width+DOT_SPACE)*num+width, height);
			}
		}
	}

	public void setDotCount(int dotTotalCount){
		// A count of zero or less returns early and keeps the current dots.
		if(dotTotalCount>0){
			removeAllViews();
			for(int num=0;num<dotTotalCount;num++){
				ImageView imageView=new ImageView(getContext());
				imageView.setBackgroundDrawable(null);
				imageView.setImageResource(R.drawable.dot_view);
				addView(imageView);
			}
			// 默认选中第一个点
			getChildAt(0).setSelected(true);
			mCurrentSelectedNum=0;
			requestLayout();
			
			// mTotal sets the wrap point for selectNext and selectPre.
			mTotal=dotTotalCount;
		}
	}
	
	public void setSelectNum(int selectNum){
		// An index outside the range is ignored, and the old selection stays.
		if(selectNum<0||selectNum>=getChildCount()){
			return;
		}else{
			for(int num=0;num<getChildCount();num++){
				if(num==selectNum){
					getChildAt(num).setSelected(true);
				}else{
					getChildAt(num).setSelected(false);
				}
			}
			mCurrentSelectedNum=selectNum;
		}
	}

	public void selectNext(){
		if(mTotal>0){
			if(mCurrentSelectedNum<mTotal-1){
				setSelectNum(mCurrentSelectedNum+1);
			}else{
				setSelectNum(0);
			}
		}
	}
	public void selectPre(){
		if(mTotal>0){
			if(mCurrentSelectedNum>0){
				setSelectNum(mCurrentSelectedNum-1);
			}else{
				setSelectNum(mTotal-1);
			}
		}
	}
}
