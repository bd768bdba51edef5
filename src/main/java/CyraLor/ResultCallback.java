/*
 * Single-method callback that is handed an ApiResponse through onResult.
 */
package CyraLor;

interface ResultCallback {
    void onResult(ApiResponse response);
}
