package pushaction

/** What a tapped push asks for: the deep-link type of the push providers. */
typealias PushActionType = deeplink.DeepLinkType
