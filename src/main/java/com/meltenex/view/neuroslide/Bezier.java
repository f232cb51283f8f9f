/*
 * Turns a touch polyline into a smooth Android Path that passes through a thinned subset of its
 * points. getBezierPath keeps every skippedPoints-th point plus the last.
 * getCubicBezierControlPointFs then solves a linear system for cubic B-spline control points whose
 * curve goes through those points. Each spline span is converted to a cubic Bezier segment, and
 * bezierToPath chains the segments with cubicTo.
 */
package com.meltenex.view.neuroslide;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.ejml.simple.SimpleMatrix;

public class Bezier {
    // N*N tridiagonal matrix with 1, 4, 1 on its diagonals
    private static SimpleMatrix generate141Matrix(int N){
        {
            // For N = 3 this gives the rows [4,1,0], [1,4,1] and [0,1,4]. N must be at least 2
            // because identity(N-1) is inserted, and the N >= 4 caller guarantees that.
            SimpleMatrix diag = SimpleMatrix.identity(N).scale(4);
            SimpleMatrix uDiag = SimpleMatrix.identity(N-1);
            SimpleMatrix U = new SimpleMatrix(N, N);
            U.insertIntoThis(0,1,uDiag);
            SimpleMatrix L = new SimpleMatrix(N, N);
            L.insertIntoThis(1,0,uDiag);
            return diag.plus(U).plus(L);
        }
    }


    /**
     * Right-hand-side operator of size (N-2) x N. For N = 5 its rows are [-1,6,0,0,0], [0,0,6,0,0]
     * and [0,0,0,6,-1]. Row r gives 6*S(r+1), and the first and last rows also subtract the fixed
     * end points S0 and S(N-1).
     */
    private static SimpleMatrix generate6m2Matrix(int N) {
        SimpleMatrix diag = SimpleMatrix.identity(N - 2).scale(6);
        SimpleMatrix M = new SimpleMatrix(N - 2, N);
        M.insertIntoThis(0, 1, diag);
        M.set(0, 0, -1);
        M.set(N - 3, N - 1, -1);
        return M;
    }


    /**
     * An empty input line gives no segments, so get(0) throws IndexOutOfBoundsException. Each
     * segment's start point is taken to be the previous end, so only ps[1..3] are used.
     */
    private static Path bezierToPath(List<PointF[]> controlPointFs) {
        Path path = new Path();
        PointF initPoint = controlPointFs.get(0)[0];
        path.moveTo(initPoint.x, initPoint.y);
        for(PointF[] ps : controlPointFs){
            path.cubicTo(ps[1].x, ps[1].y, ps[2].x, ps[2].y, ps[3].x, ps[3].y);
        }
        return path;
    }





    /**
     * For 8 points and skippedPoints = 3, indices 0, 3, 6 and 7 are kept. 1 keeps every point, and
     * 0 throws ArithmeticException from the modulo.
     */
    private static List<PointF> getThinnedLines(List<PointF> line, int skippedPoints) {
        List<PointF> pointFs = new ArrayList<>();
        for (int i = 0; i < line.size(); i++) {
            if(i % skippedPoints == 0 || i == line.size()-1){
                pointFs.add(line.get(i));
            }
        }
        return pointFs;
    }






    /**
     * Public entry point: thin the points, fit control points, then build the Path.
     */
    public static Path getBezierPath(List<PointF> line, int skippedPoints) {
        List<PointF> thinedLines = getThinnedLines(line, skippedPoints);
        List<PointF[]> controlPointFs = getCubicBezierControlPointFs(thinedLines);
        return bezierToPath(controlPointFs);
    }

    private static List<PointF[]> getCubicBezierControlPointFs(List<PointF> line) {
        int N = line.size();
        List<PointF[]> controlPointFs;
        // Fewer than four points need no system. 3 points give one cubic with both inner controls
        // on the middle point, 2 give a straight segment, 1 gives a zero-length segment, and 0
        // gives an empty list.
        if (N < 4) {
            controlPointFs = new ArrayList<>();
            switch (line.size()) {
                case 3:
                    controlPointFs.add(new PointF[]{line.get(0), line.get(1), line.get(1), line.get(2)});
                    break;
                case 2:
                    controlPointFs.add(new PointF[]{line.get(0), line.get(0), line.get(1), line.get(1)});
                    break;
                case 1:
                    controlPointFs.add(new PointF[]{line.get(0), line.get(0), line.get(0), line.get(0)});
                    break;
                default:
                    break;
            }

        } else {
            // Each interpolated point satisfies S(i) = (B(i-1) + 4B(i) + B(i+1)) / 6. With B0 = S0
            // and B(N-1) = S(N-1) fixed, the N-2 inner equations become M * Binner = C * L.
            SimpleMatrix M = generate141Matrix(N - 2);
            SimpleMatrix C = generate6m2Matrix(N);
            SimpleMatrix L = new SimpleMatrix(N, 2);
            for (int r = 0; r < N; r++) {
                L.set(r, 0, line.get(r).x);
                L.set(r, 1, line.get(r).y);
            }

            // x and y are solved together as the two columns of L, giving an (N-2) x 2 result.
            SimpleMatrix Mi = (SimpleMatrix) M.invert();
            SimpleMatrix bSpline3_inner_controlPointFs = Mi.mult(C).mult(L);

            SimpleMatrix bSpline3_controlPointFs = new SimpleMatrix(N, 2);

            // The end control points are pinned to the first and last input points, matching the
            // end terms built into C.
            bSpline3_controlPointFs.set(0, 0, line.get(0).x);
            bSpline3_controlPointFs.set(0, 1, line.get(0).y);

            bSpline3_controlPointFs.insertIntoThis(1, 0, bSpline3_inner_controlPointFs);

            bSpline3_controlPointFs.set(N - 1, 0, line.get(N - 1).x);
            bSpline3_controlPointFs.set(N - 1, 1, line.get(N - 1).y);

            controlPointFs = convertBSpline3ControlPointFsToCubicBezierControlPointFs(bSpline3_controlPointFs);

        }
        return controlPointFs;
    }


    /**
     * For each span between B(i) and B(i+1), the inner Bezier controls lie at the thirds of that
     * span. The join point (B(i) + 4B(i+1) + B(i+2)) / 6 equals the interpolated S(i+1), so N
     * control points give N-1 segments through every input point.
     */
    private static ArrayList<PointF[]> convertBSpline3ControlPointFsToCubicBezierControlPointFs(SimpleMatrix bSpline) {

        ArrayList<PointF[]> controlPointss = new ArrayList<>();
        PointF p3 = null;
        int N = bSpline.numRows();
        PointF[] bSplinePointFs = new PointF[N];
        for(int i=0;i<N;i++){
            bSplinePointFs[i] = new PointF((float)bSpline.get(i,0),(float)bSpline.get(i,1));
        }

        for(int i = 0; i<N-1;i++){
            PointF p0;
            if(i==0){
                p0 = bSplinePointFs[0];
            } else {
                // Reusing the previous segment's end keeps consecutive segments joined.
                p0 = p3;
            }

            PointF p1 = plus(times(bSplinePointFs[i],2./3),times(bSplinePointFs[i+1],1./3));
            PointF p2 = plus(times(bSplinePointFs[i],1./3),times(bSplinePointFs[i+1],2./3));

            // The last span ends exactly on the pinned last control point, which is the last input
            // point.
            if(i == N-2){
                p3 = bSplinePointFs[N-1];
            } else {
                p3 = plus(plus(times(bSplinePointFs[i],1./6),times(bSplinePointFs[i+1],2./3)),times(bSplinePointFs[i+2],1./6));
            }
            controlPointss.add(new PointF[]{p0, p1, p2, p3});
        }
        return controlPointss;
    }

    private static PointF times(PointF p, double alpha){
        return new PointF((float) (p.x * alpha),(float)(p.y * alpha));
    }

    private static PointF plus(PointF p1, PointF p2){
        return new PointF(p1.x + p2.x, p1.y + p2.y);
    }




}
