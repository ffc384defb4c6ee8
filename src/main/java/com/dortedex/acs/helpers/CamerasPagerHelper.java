/*
 * Splits a camera list into pages of at most eight cameras. The page count is computed once from
 * the constructor's camera count and used to bound both page-slicing methods. hasNbrOfPagesChanged
 * reports whether a new camera count would need a different page count.
 */
package com.dortedex.acs.helpers;

import com.dortedex.acs.data.Camera;

import java.util.ArrayList;
import java.util.List;

public class CamerasPagerHelper {
    public static final int MAX_NBR_OF_CAMERAS_PER_PAGE = 8;
    private int nbrOfCameras;
    private int nbrOfPages;

    public CamerasPagerHelper(int nbrOfCameras) {
        this.nbrOfCameras = nbrOfCameras;
        nbrOfPages = calculateNbrOfPagesNeeded(nbrOfCameras);
    }

    public int getNbrOfPages() {
        return nbrOfPages;
    }

    public List<Camera> getCamerasForPage(final List<Camera> cameras, int currentPagerIndex) {
        // Empty input or a page index past the last page yields a new empty list.
        if (nbrOfPages == 0 || cameras.size() == 0 || currentPagerIndex >= nbrOfPages) {
            return new ArrayList<>();
        }

        int start = currentPagerIndex * MAX_NBR_OF_CAMERAS_PER_PAGE;
        int end = start + MAX_NBR_OF_CAMERAS_PER_PAGE;
        // Page 1 starts at index 8; with 10 cameras, 9 < 16, so the end is clamped to the list
        // size, returning 2 cameras.
        return cameras.subList(start, (nbrOfCameras - 1) < end ? cameras.size() : end);
    }

    public ArrayList<String> getCameraIdsForPage(final List<Camera> cameras, int currentPagerIndex) {
        if (nbrOfPages == 0 || cameras.size() == 0 || currentPagerIndex >= nbrOfPages) {
            return new ArrayList<>();
        }
        ArrayList<String> cameraIds = new ArrayList<>();
        List<Camera> camerasForPage = getCamerasForPage(cameras, currentPagerIndex);
        for (Camera c : camerasForPage) {
            cameraIds.add(c.getCameraId());
        }
        return cameraIds;
    }

    public boolean hasNbrOfPagesChanged(int updatedNbrOfCameras) {
        return nbrOfPages != calculateNbrOfPagesNeeded(updatedNbrOfCameras);
    }

    private int calculateNbrOfPagesNeeded(int nbrOfCameras) {
        if (nbrOfCameras == 0) {
            return 0;
        }
        int nbrOfPages = nbrOfCameras / MAX_NBR_OF_CAMERAS_PER_PAGE;
        // Rounds up: 17 cameras give 2 full pages plus 1 partial page, so 3.
        nbrOfPages = (nbrOfCameras % MAX_NBR_OF_CAMERAS_PER_PAGE > 0) ? (nbrOfPages + 1) : nbrOfPages;
        return nbrOfPages;
    }
}
