/*
 * Approximates an inverse of a 2-D mapping by fixed-point steps. Each step adds the gap between
 * the target and the mapped guess back onto the guess. It stops after 8 calls, or once both gaps
 * are at most 1e-8, and returns the guess. For example, with target (10,10) and a map that adds
 * (1,2), the guesses are (10,10), then (9,8), which maps exactly.
 */
package com.evrovan.valdatra.app.util;

class InverseSolver{
	static interface MappingFunction{
		double[] map(double x, double y);
	}
	
	public static double[] solveInverse(double x, double y, MappingFunction rF){
		double[] estimate = new double[]{0, 0};
		double[] params = new double[]{x, y};
		
		int counter = 0;
		double xError, yError;
		do{
			double[] result = rF.map(params[0], params[1]);
			
			// 按公式修改。
			xError = x - result[0];
			yError = y - result[1];
			params[0] += xError;
			params[1] += yError;
		}while(++counter < 8 && (Math.abs(yError) > 0.00000001 ||
			Math.abs(xError) > 0.00000001));

		return params;
	}
}
