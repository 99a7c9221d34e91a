/*
 * Holds a work plane as a basis matrix and a plane vector, plus an optional render operation with
 * its float data, and packs the geometry into one float array for rendering. It reports type
 * WORKPLANE, target DRAW unless changed by setTargetType, and secondary dimension 3.
 */
package com.zentaria.nativeutil.data;

public class RenderWorkPlane implements IRenderData {

    public enum WorkPlaneRenderOperation {
        NONE(0), EXTRUDE(1), REVOLVE(2), NORMAL(3);

        private final int value;

        public int getValue() {
            return value;
        }

        private WorkPlaneRenderOperation(int value) {
            this.value = value;
        }
    }

    private final double[][] basisMatrix;

    private final float[] planeVector;
    
    private float[] operationData;
    
    private WorkPlaneRenderOperation operation;

    private RenderDataEvent.TargetType targetType = RenderDataEvent.TargetType.DRAW;

    public RenderWorkPlane(double[][] basisMatrix, float[] planeVector) {
        this.basisMatrix = basisMatrix;
        this.planeVector = planeVector;
        operation = WorkPlaneRenderOperation.NONE;
        // Until setOperation is called, the operation is NONE and its data is null.
        operationData = null;
    }

    public void setOperation(WorkPlaneRenderOperation op, float[] opData) {
        operation = op;
        operationData = opData;
    }

    public double[][] getBasisMatrix() {
        return basisMatrix;
    }

    public float[] getPlaneVector() {
        return planeVector;
    }

    public float[] toFloatArray() {
        if (basisMatrix == null) {
            return null;
        }
        // The layout is 9 basis values column by column, then 4 plane values; an identity basis
        // gives 1,0,0,0,1,0,0,0,1 in slots 0 to 8. A non-null basis needs at least 3x3 entries and
        // a planeVector of at least 4, or an exception is thrown.
        float[] result = new float[13];
        for (int i = 0; i < 3; i++) {
            result[i] = (float) basisMatrix[i][0];
            result[3+i] = (float) basisMatrix[i][1];
            result[6+i] = (float) basisMatrix[i][2];
        }
        for (int i = 0; i < 4; i++) {
            result[9+i] = planeVector[i];
        }

        return result;
    }
    
    public WorkPlaneRenderOperation getOperation() {
        return this.operation;
    }
    
    public float[] getOperationData() {
        return this.operationData;
    }

    @Override
    public int getSDim2() {
        return 3;
    }

    public void setTargetType(RenderDataEvent.TargetType target) {
        targetType = target;
    }

    @Override
    public RenderDataEvent.TargetType getTargetType() {
        return this.targetType;
    }

    @Override
    public Type getType() {
        return Type.WORKPLANE;
    }

}
