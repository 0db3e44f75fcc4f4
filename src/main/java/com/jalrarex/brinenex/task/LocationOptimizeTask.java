/*
 * Reorders a day's plan items into a short route on a background thread, and can keep chosen first
 * and last stops fixed. The constructor splits the given items into legal Location objects, which
 * are routed, and every other item, which is held aside. doInBackground turns the optional start
 * and end seqofDay arguments into list positions. It then builds an order, either with a
 * nearest-neighbour walk or by pinning the ends, and refines it with an exact dynamic-programming
 * search. onPostExecute resets the positions and hands the callback the route followed by the
 * held-aside items.
 */
package com.jalrarex.brinenex.task;

import android.os.AsyncTask;

import com.jalrarex.brinenex.model.Location;
import com.jalrarex.brinenex.model.base.IPlanDetailItem;
import com.jalrarex.brinenex.util.Logger;
import com.jalrarex.common.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点优化任务类
 */
public class LocationOptimizeTask extends AsyncTask<Integer, Void, List<Location>> {
	
	/**
	 * List positions of the pinned first and last stops, or -1 when unpinned; set in
	 * doInBackground and reset after each run.
	 */
	private int mStartIndex = -1;
	private int mEndIndex = -1;
	private LocationOptimizeCallBack mLocationOptimizeCallBack = null;
	/**
	 * Routable locations; the both-ends branch of getOptimizedRoute reorders this list in place.
	 */
	private List<Location> mLocationList = new ArrayList<Location>();
	/**
	 * Items that are not legal Location objects, kept in input order and appended after the route.
	 */
	private List<IPlanDetailItem> mRemovedList = new ArrayList<IPlanDetailItem>();
	
	public interface LocationOptimizeCallBack {
		public void optimizeLocationSuccss(List<IPlanDetailItem> locationList);
	}
	
	/**
	 * A null list leaves both lists empty, so doInBackground returns null and the callback
	 * receives an empty list.
	 */
	public LocationOptimizeTask(List<IPlanDetailItem> list, LocationOptimizeCallBack callBack) {
		if (list != null) getLegalLocationList(list);
		this.mLocationOptimizeCallBack = callBack;
	}
	
	@Override
	protected List<Location> doInBackground(Integer... params) {
		// Cancellation is checked only here, before any work starts.
		if (isCancelled()) return null;
		// params[0] is the seqofDay of the stop to start at and params[1] that of the stop to end
		// at; a value matching no location leaves that position at -1.
		if (params.length > 0) mStartIndex = getStartIndex(params[0]);
		if (params.length > 1) mEndIndex = getEndIndex(params[1]);
		if (mLocationList.size() > 0) return getOptimizedRoute(mLocationList);
		return null;
	}
	
	@Override
	protected void onPostExecute(List<Location> result) {
		mStartIndex = -1;
		mEndIndex = -1;
		
		if (mLocationOptimizeCallBack != null) {
			List<IPlanDetailItem> allList = new ArrayList<IPlanDetailItem>();
			if (!ListUtils.isEmpty(result)) allList.addAll(result);
			// Held-aside items are added only when a route was produced, so after a cancelled or
			// empty run the callback gets an empty list without them.
			if ((result != null) && (mRemovedList != null) && (mRemovedList.size() > 0)) allList.addAll(mRemovedList);
			mLocationOptimizeCallBack.optimizeLocationSuccss(allList);
		}
	}
	
	private void getLegalLocationList(List<IPlanDetailItem> list) {
		mLocationList.clear();
		for (IPlanDetailItem item : list) {
			// Items failing either test go to mRemovedList rather than being dropped.
			if (item instanceof Location && ((Location) item).isLegalLocation()) {
				mLocationList.add((Location) item);
			} else {
				mRemovedList.add(item);
			}
		}
	}
	
	/**
	 * Returns the position of the first location with this seqofDay; with no match it returns
	 * mStartIndex unchanged, which is -1 on a fresh or reset task.
	 */
	private int getStartIndex(int seqofDay) {
		for (int index = 0; index < mLocationList.size(); index++) {
			if (seqofDay == mLocationList.get(index).getSeqofDay()) {
				mStartIndex = index;
				break;
			}
		}
		return mStartIndex;
	}
	
	private int getEndIndex(int seqofDay) {
		for (int index = 0; index < mLocationList.size(); index++) {
			if (seqofDay == mLocationList.get(index).getSeqofDay()) {
				mEndIndex = index;
				break;
			}
		}
		return mEndIndex;
	}
	
	private List<Location> getOptimizedRoute(List<Location> locationList) {
		
		// Both ends pinned: the start is moved to position 0 and the end to the last position,
		// because optimizeList always keeps the first and last items where they are.
		if ((mStartIndex > -1) && (mEndIndex > -1)) {
			if (mStartIndex < locationList.size()) {
				locationList.add(0, locationList.remove(mStartIndex));
			}
			
			// When start and end name the same stop only the move to the front happens, and
			// whichever item is now last stays last.
			if ((mEndIndex != mStartIndex) && (mEndIndex < locationList.size())) {
				// moving the start to the front shifted the items before it one place back
				int endIndex = (mEndIndex < mStartIndex) ? mEndIndex + 1 : mEndIndex;
				locationList.add(locationList.remove(endIndex));
			}
			
			return optimizeList(locationList);
			
		} else if ((mStartIndex > -1) && (mStartIndex < locationList.size())) {
			// Start only: a nearest-neighbour walk from the start, which getShortedList has
			// already run through optimizeList; running it again keeps the start first.
			return optimizeList(getShortedList(locationList, mStartIndex));
		} else if ((mEndIndex > -1) && (mEndIndex < locationList.size())) {
			// End only: walk nearest-neighbour from the end, then reverse so the end becomes the
			// last stop, e.g. the walk E, B, A becomes A, B, E.
			List<Location> shortedList = getShortedList(locationList, mEndIndex);
			List<Location> newList = new ArrayList<Location>();
			
			for (int index = shortedList.size() - 1; index > -1; index--) {
				newList.add(shortedList.get(index));
			}
			
			return optimizeList(newList);
			
		} else {
			// Nothing pinned: getShortedList tries every stop as a starting point and keeps the
			// shortest walk.
			return optimizeList(getShortedList(locationList, -1));
		}
	}
	
	/**
	 * Builds a symmetric distance matrix in metres, computing each pair once for i < j and
	 * mirroring it, then orders stops by repeatedly moving to the nearest unvisited one.
	 */
	private List<Location> getShortedList(List<Location> list, int startIndex) {
		double[][] distArray = new double[list.size()][list.size()];
		
		for (int i = 0; i < list.size(); i++) {
			Location from = list.get(i);
			for (int j = 0; j < list.size(); j++) {
				Location to = list.get(j);
				if (i < j) {
					float[] results = new float[1];
					android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude,
							results);
					distArray[i][j] = results[0];
				} else if (i > j) {
					distArray[i][j] = distArray[j][i];
				} else {
					distArray[i][j] = 0;
				}
			}
		}
		
		List<Integer> indexList = new ArrayList<Integer>();
		
		// One greedy walk from the given start; startIndex is reused as the current stop.
		if (startIndex > -1) {
			indexList = new ArrayList<Integer>();
			indexList.add(startIndex);
			
			while (indexList.size() < distArray.length) {
				double min = Double.MAX_VALUE;
				int temp = -1;
				for (int j = 0; j < distArray[startIndex].length; j++) {
					if ((j != startIndex) && (indexList.contains(j) == false) && (distArray[startIndex][j] < min)) {
						min = distArray[startIndex][j];
						temp = j;
					}
				}
				indexList.add(temp);
				startIndex = temp;
			}
			
		} else {
			// Otherwise a greedy walk is made from each stop and the smallest total wins; the
			// strict comparison keeps the earliest starting stop on ties.
			double min = Double.MAX_VALUE;
			for (int i = 0; i < distArray.length; i++) {
				double dist = 0.0;
				int d = i;
				List<Integer> tempIndexList = new ArrayList<Integer>();
				
				tempIndexList.add(i);
				while (tempIndexList.size() < distArray.length) {
					double minTemp = Double.MAX_VALUE;
					int temp = -1;
					for (int j = 0; j < distArray[d].length; j++) {
						if ((j != d) && (tempIndexList.contains(j) == false) && (distArray[d][j] < minTemp)) {
							minTemp = distArray[d][j];
							temp = j;
						}
					}
					dist += minTemp;
					tempIndexList.add(temp);
					if (temp >= 0) d = temp;
				}
				
				if (dist < min) {
					min = dist;
					indexList = tempIndexList;
				}
			}
		}
		
		List<Location> newList = new ArrayList<Location>();
		for (int index = 0; index < indexList.size(); index++) {
			Logger.d("optimized_index", indexList.get(index) + "");
			newList.add(list.get(indexList.get(index)));
		}
		
		return optimizeList(newList);
	}
	
	/**
	 * Exact shortest path that starts at the first item, ends at the last and visits all items
	 * between, found by dynamic programming over subsets. Item k (1 to n-2) is bit k-1 of a mask,
	 * giving 2^(n-2) masks, so memory grows as n times that. Distances are truncated to whole
	 * metres. The list must be non-empty: one item is returned as is and two stay in order.
	 */
	private List<Location> optimizeList(List<Location> list) {
		int[][] distArray = new int[list.size()][list.size()];
		int size = (int) Math.pow(2, list.size() - 2);
		
		for (int i = 0; i < distArray.length; i++) {
			Location from = list.get(i);
			for (int j = 0; j < distArray.length; j++) {
				Location to = list.get(j);
				if (i < j) {
					float[] results = new float[1];
					android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude,
							results);
					distArray[i][j] = (int) results[0];
				} else if (i > j) {
					distArray[i][j] = distArray[j][i];
				} else {
					distArray[i][j] = (int) 0.0;
				}
			}
		}
		
		// resultArray[i][mask] is the shortest distance from item i through every item in mask to
		// the last item; resultTemp[i][mask] is the item taken next on that path; -1 marks cells
		// not filled.
		int[][] resultArray = new int[list.size()][size];
		int[][] resultTemp = new int[list.size()][size];
		
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < list.size(); j++) {
				resultArray[j][i] = -1;
				resultTemp[j][i] = -1;
			}
		}
		
		// Empty mask: go straight from i to the last item.
		for (int i = 0; i < list.size() - 1; i++) {
			resultArray[i][0] = distArray[i][list.size() - 1];
		}
		
		// Masks rise in value, so mask j without bit k is always filled before j. The full mask
		// size-1 is skipped; only item 0 needs it, below.
		for (int j = 1; j < size - 1; j++) {
			for (int i = 1; i < list.size() - 1; i++) {
				// Only items outside the mask are filled, e.g. for n = 4, resultArray[1][2] (mask
				// holds item 2) is d(1,2) + d(2,3).
				if (((int) Math.pow(2, i - 1) & j) == 0) {
					int min = Integer.MAX_VALUE;
					for (int k = 1; k < list.size() - 1; k++) {
						if ((((int) Math.pow(2, k - 1)) & j) > 0) {
							int temp = (distArray[i][k] + resultArray[k][j - (int) Math.pow(2, k - 1)]);
							if (temp < min) {
								min = temp;
								resultArray[i][j] = min;
								resultTemp[i][j] = k;
							}
						}
					}
				}
			}
		}
		
		int min = Integer.MAX_VALUE;
		// Closes the path from item 0 over the full mask, e.g. n = 4 takes the smaller of d(0,1) +
		// resultArray[1][2] and d(0,2) + resultArray[2][1].
		for (int i = 1; i < list.size() - 1; i++) {
			int temp = (distArray[0][i] + resultArray[i][size - 1 - (int) Math.pow(2, i - 1)]);
			if (temp < min) {
				min = temp;
				resultArray[0][size - 1] = min;
				resultTemp[0][size - 1] = i;
			}
		}
		
		// Follows resultTemp from item 0 and the full mask, clearing each chosen item's bit until
		// the mask is empty, then appends the fixed last item.
		int s = size - 1;
		int t = 0;
		List<Location> newList = new ArrayList<Location>();
		newList.add(list.get(0));
		
		while (s > 0) {
			t = resultTemp[t][s];
			s = s - (int) Math.pow(2, t - 1);
			Logger.d("optimized", t + "");
			newList.add(list.get(t));
		}
		
		if (list.size() > 1) {
			newList.add(list.get(list.size() - 1));
		}
		
		return newList;
	}
	
}
