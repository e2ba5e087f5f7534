// Stand-in for the uni-app runtime: the parent component of a component.
package io.dcloud.feature.uniapp.ui.component;

public class AbsVContainer {
}
