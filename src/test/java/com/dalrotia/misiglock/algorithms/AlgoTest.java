package com.dalrotia.misiglock.algorithms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrotia.misiglock.domain.DTWWeights;
import com.dalrotia.misiglock.domain.SignatureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlgoTest {

    /** A loop-and-tail stroke of n samples; wobble bends it, dy shifts it. */
    private static SignatureData signature(int n, float wobble, float dy) {
        long[] time = new long[n];
        float[][] points = new float[2][n];
        float[] pressure = new float[n];
        float[] size = new float[n];
        for (int i = 0; i < n; i++) {
            double t = 2 * Math.PI * i / (n - 1);
            time[i] = i * 16000000L;
            points[0][i] = (float) (300 + 100 * Math.cos(t) + 60 * t + wobble * Math.sin(5 * t));
            points[1][i] = (float) (400 + 80 * Math.sin(2 * t) + dy);
            pressure[i] = 0.5f + 0.1f * (float) Math.sin(t);
            size[i] = 0.2f;
        }
        return new SignatureData(time, points, pressure, size);
    }

    @Test
    public void resamplesEverySignatureToOneLength() {
        Algo algo = new Algo();
        SignatureData shortOne = signature(25, 0, 0);
        SignatureData longOne = signature(180, 0, 0);
        float[][] a = algo.interpolate(shortOne.getAllData(), shortOne.time);
        float[][] b = algo.interpolate(longOne.getAllData(), longOne.time);
        assertEquals(4, a.length);
        assertEquals(a[0].length, b[0].length);
        assertEquals(a[0].length, a[3].length);
        // the ends are kept
        assertEquals(shortOne.points[0][0], a[0][0], 1e-3);
        assertEquals(shortOne.points[1][24], a[1][a[1].length - 1], 1e-3);
        // rotation needs equal lengths: it must not throw
        NNModel model = new NNModel();
        RotationInvariant.rotateVector(model.getVector(shortOne), model.getVector(longOne));
    }

    @Test
    public void dtwIsZeroForIdenticalAndGrowsWithDifference() {
        NNModel model = new NNModel();
        DTWWeights weights = new DTWWeights();
        FeaturesVector v = model.getVector(signature(60, 0, 0));
        FeaturesVector same = model.getVector(signature(60, 0, 0));
        FeaturesVector near = model.getVector(signature(70, 8, 0));
        FeaturesVector far = model.getVector(signature(60, 90, 0));
        assertEquals(0f, model.getDist(v, same, weights), 0f);
        float dNear = model.getDist(v, near, weights);
        float dFar = model.getDist(v, far, weights);
        assertTrue(dNear > 0);
        assertTrue(dFar > dNear);
        assertEquals(dNear, model.getDist(near, v, weights), 1e-4);
        // a vertical shift disappears in the centred geometry
        assertEquals(0f, model.getDist(v, model.getVector(signature(60, 0, 50)), weights), 1e-3);
    }

    @Test
    public void weightsComeInGeometryPressureSizeSpeedOrder() {
        Algo algo = new Algo();
        float[][] a = new float[6][10];
        float[][] b = new float[6][10];
        b[2][4] = 1; // one pressure sample differs by 1
        assertEquals(0f, algo.computenative(a, 10, b, 10, 3, new float[]{1, 0, 1, 1}), 0f);
        assertEquals(3f, algo.computenative(a, 10, b, 10, 3, new float[]{0, 3, 0, 0}), 1e-6);
        b[2][4] = 0;
        b[5][4] = 2; // one vy sample differs by 2
        assertEquals(2f * 4, algo.computenative(a, 10, b, 10, 3, new float[]{0, 0, 0, 2}), 1e-6);
        assertEquals(0f, algo.computenative(a, 10, b, 10, 3, new float[]{5, 5, 5, 0}), 0f);
    }

    @Test
    public void bandLimitsTheWarp() {
        Algo algo = new Algo();
        float[][] a = new float[6][40];
        float[][] b = new float[6][40];
        a[0][10] = 1;
        b[0][12] = 1; // the same peak two samples later: warped away within band 3
        float[] geometry = {1, 0, 0, 0};
        assertEquals(0f, algo.computenative(a, 40, b, 40, 3, geometry), 1e-6);
        b[0][12] = 0;
        b[0][20] = 1; // ten samples later: out of the band, both peaks cost
        assertEquals(2f, algo.computenative(a, 40, b, 40, 3, geometry), 1e-6);
    }

    @Test
    public void trainedModelAcceptsTheOwnerAndRejectsAnother() {
        NNModel model = new NNModel();
        model.useRotationInvariant = true;
        List<FeaturesVector> train = new ArrayList<FeaturesVector>();
        for (int i = 0; i < 10; i++) {
            train.add(model.getVector(signature(50 + 3 * i, 2 + i, i)));
        }
        model.train(train);
        assertTrue(model.isTrained());
        float owner = model.predictProbability(model.getVector(signature(64, 5, 3)), train);
        float other = model.predictProbability(model.getVector(signature(64, 120, 0)), train);
        assertTrue("owner " + owner, owner > 0.55f);
        assertTrue("other " + other, other < owner && other < 0.55f);
    }
}
