/*
 * Empty subclass of the push SDK's common service.
 */
package com.weldeto.namkwong.push;

import cn.jiguang.privates.common.component.JCommonService;

public class UserService extends JCommonService {
}
