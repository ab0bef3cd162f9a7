// Stand-in for the game's main activity as the engine's deploy tool generates it.
package com.zentelio;

import com.ideaworks3d.marmalade.LoaderActivity;

public class MainActivity extends LoaderActivity {
}
