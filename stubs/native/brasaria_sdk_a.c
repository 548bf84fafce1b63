/* Stand-in for the Brasaria SDK's native library (libbrasaria_sdk_a.so), which is not available: empty. */
