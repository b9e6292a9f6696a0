package com.quaverix.rcog.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Runs an A* search over a grid whose size comes from the bitmap's width and height, with one tile
 * per pixel. Moves are only up, down, left and right. Cells are identified by string keys of the
 * form "x_y", for example "3_7". The open map, the closed map and nonWalkableCell must all use
 * this same format.
 */
public class PathFinder {

    public static class ShortestPathStep {
        Point position;
        int gScore;
        int hScore;
        ShortestPathStep parent;

        public void initWithPosition(Point pos) {
            position = pos;
            gScore = 0;
            hScore = 0;
            parent = null;
        }

        public int getFscore() {
            return this.gScore + this.hScore;
        }

        /**
         * Compares positions only, so two steps on the same tile match whatever their scores or
         * parents.
         */
        public boolean isEqual(ShortestPathStep other) {
            return position.equals(other.position.x, other.position.y);
        }

        public String Description() {
            String desc = "posX= " + position.x + " posY= " + position.y + " gScore= " + gScore + " hScore= " + hScore + " fScore= " + this.getFscore();
            return desc;
        }


        public static class CompareFscore implements Comparator<ShortestPathStep> {

            private int mod = 1;

            public CompareFscore(boolean desc) {
                if (desc) mod = -1;
            }

            @Override
            public int compare(ShortestPathStep arg0, ShortestPathStep arg1) {
                return mod == -1 ? arg1.getFscore() - arg0.getFscore() : mod * arg0.getFscore() - arg1.getFscore();
            }
        }
    }

    /**
     * This list is shared by every instance. Each new PathFinder replaces it, so callers should
     * read it right after constructing one.
     */
    public static ArrayList<Point> getFinalRoadPath() {
        return finalRoadPath;
    }



    public Point startPoint = new Point();
    public Point endPoint = new Point();

    public List<ShortestPathStep> openSteps;
    public List<ShortestPathStep> closedSteps;

    Bitmap tileMap;

    public ArrayList<String> nonWalkableCell;

    public Map<String, PathFinder.ShortestPathStep> openHashMap = new LinkedHashMap<String, PathFinder.ShortestPathStep>();
    public Map<String, PathFinder.ShortestPathStep> closedHashMap = new LinkedHashMap<String, PathFinder.ShortestPathStep>();

    public static ArrayList<Point> finalRoadPath = new ArrayList<Point>();


    /**
     * The whole search runs inside the constructor. When it returns, finalRoadPath holds the
     * result, or is empty if no path was found.
     */
    public PathFinder(Point startPoint, Point endPoint, Bitmap tileMap, ArrayList<String> nonWalkableCell) {
        openSteps = new ArrayList<ShortestPathStep>();
        closedSteps = new ArrayList<ShortestPathStep>();

        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.tileMap = tileMap;

        // Reset before the search so a failed or trivial search leaves an empty path rather than
        // the previous result.
        finalRoadPath = new ArrayList<Point>();

        this.nonWalkableCell = nonWalkableCell;

        // The target argument is ignored; the search reads startPoint and endPoint directly.
        moveToward(endPoint);
    }


    private void moveToward(Point target) {
        // Get tile coordinate and desired tile coord
        Point fromTileCoord = startPoint;
        Point toTileCoord = endPoint;

        // Check that there is a path to compute ;-)
        if (fromTileCoord.equals(toTileCoord.x, toTileCoord.y)) {
            Log.e("Log", "You're already there! :P");
            return;
        }

        // Must check that the desired location is walkable
        if (isWallTile(toTileCoord)) {
            Log.e("Log", "Hit Wall");
            return;
        }

        Log.e("From: %@", startPoint.toString());
        Log.e("To: %@", endPoint.toString());


        boolean isPathFound = false;

        // Start by adding the from position to the open list
        ShortestPathStep startingStep = new ShortestPathStep();
        startingStep.initWithPosition(startPoint);

        openHashMap.put(startingStep.position.x + "_" + startingStep.position.y, startingStep);

        // The open map is never empty at the top of the loop. It starts with the start step, and
        // the loop breaks once it empties, so it.next() below always has an entry.
        while (true) {
            // Sort by F score so the cheapest step comes first
            openHashMap = sortByValue(openHashMap);

            Iterator<Map.Entry<String, PathFinder.ShortestPathStep>> it = openHashMap.entrySet().iterator();
            Map.Entry<String, PathFinder.ShortestPathStep> contentEntry = it.next();

            String smallestValue = contentEntry.getKey();
            ShortestPathStep currentStep = openHashMap.get(smallestValue);

            // Add the current step to the closed set
            closedHashMap.put(currentStep.position.x + "_" + currentStep.position.y, currentStep);

            // Remove it from the open list
            openHashMap.remove(smallestValue);

            // If it is the item we want to find => done
            if (currentStep.position.equals(toTileCoord)) {
                // Mark the path as found
                isPathFound = true;

                Log.e("PATH FOUND:", "FOUND!!!");

                ShortestPathStep tmpStep = currentStep;

                // Walks parent links from the goal back to the start. The resulting list begins
                // with the end point and ends with the start point.
                do {
                    Log.e("STEP_TO_END:", "X_POS:" + tmpStep.position.x + ",Y_POS:" + tmpStep.position.y);
                    finalRoadPath.add(new Point(tmpStep.position.x, tmpStep.position.y));

                    tmpStep = tmpStep.parent;
                } while (tmpStep != null);

                deAlloc();

                return; // Job is finished here
            }

            // Get the adjacent tiles coord of the current step
            ArrayList<Point> adjSteps = walkableAdjacentTilesCoordForTileCoord(currentStep.position);

            for (int i = 0; i < adjSteps.size(); i++) {
                PathFinder.ShortestPathStep step = new PathFinder.ShortestPathStep();

                step.initWithPosition(adjSteps.get(i));

                // Check if the step isn't already in the closed set
                if (closedHashMap.containsKey(step.position.x + "_" + step.position.y)) {
                    continue; // Ignore it
                }

                // Compute the cost from the current step to that step
                int moveCost = costToMoveFromStep(currentStep, step);

                // Check if the step is already in the open list
                int index = -1;
                if (openHashMap.size() > 0) {
                    int idx = -1;

                    Iterator<String> keyIt = openHashMap.keySet().iterator();

                    while (keyIt.hasNext()) {
                        ++idx;
                        String key = keyIt.next();

                        // A tile already in the open map keeps its existing step object. Its gScore
                        // and parent are updated when the route through currentStep is cheaper.
                        if (key.equals(step.position.x + "_" + step.position.y)) {
                            index = idx;
                            step = openHashMap.get(key);

                            if (currentStep.gScore + moveCost < step.gScore) {
                                step.gScore = currentStep.gScore + moveCost;
                                step.parent = currentStep;
                                // Removing and re-adding moves the entry to the end; the next sort
                                // puts it back in F-score order.
                                openHashMap.remove(key);
                                openHashMap.put(step.position.x + "_" + step.position.y, step);
                            }

                            break;
                        }
                    }
                }

                if (index == -1) {
                    step.parent = currentStep;
                    step.gScore = currentStep.gScore + moveCost;
                    step.hScore = computeHScoreFromCoord(step.position, toTileCoord, moveCost);
                    openHashMap.put(step.position.x + "_" + step.position.y, step);
                }
            }

            // Gives up when nothing is left to expand, or when the open map grows to ten times the
            // bitmap height. For example, a 40-pixel-high map stops at 400 open entries.
            if (openHashMap.size() <= 0 || openHashMap.size() >= tileMap.getHeight()*10) {
                isPathFound = false;
                break;
            }
        }

        if (isPathFound == false) {
            Log.e("PATH FOUND:", "NOT FOUND!!!");
        }
    }

    private void insertInOpenSteps(ShortestPathStep step) {
        int stepFScore = step.getFscore();

        int i = 0;

        if (openSteps.size() == 0) {
            //Insert the first step
            openSteps.add(step);
        } else {
            // Always inserted at the head of the list
            openSteps.add(i, step);
        }
    }

    /**
     * For example, with COST 1, from (2,4) to (5,8) this gives 3*1 + 4 = 7.
     */
    private int computeHScoreFromCoord(Point fromCoord, Point toCoord, final int COST) {
        // Here we use the Manhattan method, which calculates the total number of step moved horizontally and vertically to reach the
        // final desired step from the current step, ignoring any obstacles that may be in the way
        return Math.abs(toCoord.x - fromCoord.x) * COST + Math.abs(toCoord.y - fromCoord.y);
    }

    /**
     * Neighbours always differ by one tile on one axis, so this is always sqrt(1) = 1 for steps
     * made here.
     */
    private int costToMoveFromStep(ShortestPathStep fromStep, ShortestPathStep toStep) {
        int m = (fromStep.position.x - toStep.position.x);
        int n = (fromStep.position.y - toStep.position.y);

        return (int) Math.sqrt(m * m + n * n);
    }

    private ArrayList<Point> walkableAdjacentTilesCoordForTileCoord(Point tileCoord) {
        ArrayList<Point> tmp = new ArrayList<Point>();

        // Top
        Point p = new Point(tileCoord.x, tileCoord.y - 1);
        if (isValidTile(p) && !isWallTile(p)) {
            tmp.add(p);
        }
        // Left
        p = new Point(tileCoord.x - 1, tileCoord.y);
        if (isValidTile(p) && !isWallTile(p)) {
            tmp.add(p);
        }
        // Bottom
        p = new Point(tileCoord.x, tileCoord.y + 1);
        if (isValidTile(p) && !isWallTile(p)) {
            tmp.add(p);
        }
        // Right
        p = new Point(tileCoord.x + 1, tileCoord.y);
        if (isValidTile(p) && !isWallTile(p)) {
            tmp.add(p);
        }

        return tmp;
    }

    private void deAlloc() {
        openSteps = new ArrayList<ShortestPathStep>();
        closedSteps = new ArrayList<ShortestPathStep>();
    }

    private boolean isValidTile(Point tileCoord) {
        return tileCoord.x >= 0 && tileCoord.y >= 0 && tileCoord.x < tileMap.getWidth() && tileCoord.y < tileMap.getHeight();
    }

    /**
     * Off-grid tiles report false here, so callers must check isValidTile first, as the neighbour
     * lookup does.
     */
    private boolean isWallTile(Point tileCoord) {
        if (!isValidTile(tileCoord)) return false;

        String xPos = String.valueOf(tileCoord.x);
        String yPos = String.valueOf(tileCoord.y);

        return (nonWalkableCell.contains(xPos + "_" + yPos)) ? true : false;
    }

    /**
     * Returns a new LinkedHashMap whose iteration order is ascending F score. The caller must
     * reassign its reference to use the sorted order.
     */
    private static Map<String, PathFinder.ShortestPathStep> sortByValue(Map<String, PathFinder.ShortestPathStep> unsortMap) {

        // 1. Convert Map to List of Map
        List<Map.Entry<String, PathFinder.ShortestPathStep>> list =
                new LinkedList<Map.Entry<String, PathFinder.ShortestPathStep>>(unsortMap.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        Collections.sort(list, new Comparator<Map.Entry<String, PathFinder.ShortestPathStep>>() {
            public int compare(Map.Entry<String, PathFinder.ShortestPathStep> o1,
                               Map.Entry<String, PathFinder.ShortestPathStep> o2) {
                return o1.getValue().getFscore() - o2.getValue().getFscore();
            }
        });

        // 3. Loop the sorted list and put it into a new insertion order Map LinkedHashMap
        Map<String, PathFinder.ShortestPathStep> sortedMap = new LinkedHashMap<String, PathFinder.ShortestPathStep>();
        for (Map.Entry<String, PathFinder.ShortestPathStep> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

}
