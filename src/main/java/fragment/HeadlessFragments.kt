/*
 * Ten empty Fragment subclasses with no view or behaviour of their own. Each is a distinct type,
 * so they stay separate from one another.
 */
package fragment

import androidx.fragment.app.Fragment

// View-less fragments the main screen adds by tag.
class FirstHeadlessFragment : Fragment()

class SecondHeadlessFragment : Fragment()

class ThirdHeadlessFragment : Fragment()

class FourthHeadlessFragment : Fragment()

class FifthHeadlessFragment : Fragment()

class SixthHeadlessFragment : Fragment()

class SeventhHeadlessFragment : Fragment()

class EighthHeadlessFragment : Fragment()

class NinthHeadlessFragment : Fragment()

class TenthHeadlessFragment : Fragment()
