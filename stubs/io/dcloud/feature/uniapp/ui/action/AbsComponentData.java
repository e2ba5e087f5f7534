// Stand-in for the uni-app runtime: the attributes of a component's tag (none are read here).
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
